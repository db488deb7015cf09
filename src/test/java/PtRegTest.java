/*
 * Each test works on a fresh project in a temporary folder, opened by openProject and left in
 * OJ.getData() for ptReg_ and FentaVex_2 to change. Tests run the plug-in through ptReg or call
 * FentaVex_2 directly, then compare each image's cells, read back by markers, against positions
 * computed with turnX and turnY, and sometimes read the JSON data file that gsonDriver writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import FentaVex.FentaVex_2;
import ij.IJ;
import ij.Macro;
import ij.macro.Interpreter;
import oj.OJ;
import oj.gui.tools.ToolManagerOJ;
import oj.project.ImageOJ;
import oj.project.YtemOJ;

/**
 * ptReg_ run as ImageJ runs a plug-in: options set for a "Run$_" thread, batch mode, and a project
 * of three images opened through the ObjectJ stand-in. b.tif is the origin; c.tif's landmarks are
 * b's turned by 0.1 rad and shifted by (4, 2); a.tif's are b's shifted by (-3, 1).
 */
public class PtRegTest {
    /**
     * b.tif's landmarks; every image gets one landmark per entry, so all three start with three
     * landmark cells.
     */
    private static final double[][] ORIGIN_LANDMARKS = {{10, 10}, {50, 12}, {20, 50}};
    private static final double ANGLE = 0.1;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void openProject() throws IOException {
        // ImageJ's Macro.getOptions returns options only on a thread whose name starts with
        // "Run$_", so without this rename ObjectJ_ and ptReg_ would find no options.
        Thread.currentThread().setName("Run$_ptReg");
        Interpreter.batchMode = true;
        // Cells are appended a, b, c for each landmark, but CellsOJ.addCell puts each one after
        // the last cell of its image, so the project ends up grouped as a a a b b b c c c.
        StringBuilder cells = new StringBuilder();
        for (double[] p : ORIGIN_LANDMARKS) {
            cells.append(cell("a.tif", "landmark", p[0] - 3, p[1] + 1))
                 .append(cell("b.tif", "landmark", p[0], p[1]))
                 .append(cell("c.tif", "landmark", turnX(p[0], p[1]), turnY(p[0], p[1])));
        }
        // The one point only the origin has, placed after b's landmarks; b.tif has four cells, the
        // others three.
        cells.append(cell("b.tif", "marker", 30, 30));
        for (String name : new String[] {"a.tif", "b.tif", "c.tif"}) {
            IJ.saveAsTiff(IJ.createImage(name, "8-bit black", 64, 64, 1), folder.getRoot() + File.separator + name);
        }
        File project = folder.newFile("cells.ojj");
        // The substring drops the comma that the last cell() string ends with; "Nothing" is the
        // item type the empty=Yes padding is checked to use.
        Files.write(project.toPath(), ("{\"itemTypes\": [\"landmark\", \"marker\", \"Nothing\"], "
                + "\"images\": [\"a.tif\", \"b.tif\", \"c.tif\"], \"cells\": ["
                + cells.substring(0, cells.length() - 1) + "]}").getBytes(StandardCharsets.UTF_8));
        Macro.setOptions("project=[" + project + "]");
        new ObjectJ_().run("");
    }

    private static String cell(String image, String type, double x, double y) {
        return "{\"image\": \"" + image + "\", \"ytems\": [{\"type\": \"" + type + "\", \"stack\": 1, \"x\": " + x + ", \"y\": " + y + "}]},";
    }

    /**
     * Rotates (x, y) by ANGLE about (0, 0) and shifts by (4, 2); turnY is the y half, so (10, 10)
     * goes to (0.99500 * 10 - 0.09983 * 10 + 4, 0.09983 * 10 + 0.99500 * 10 + 2) = (12.9517,
     * 12.9484).
     */
    private static double turnX(double x, double y) {
        return Math.cos(ANGLE) * x - Math.sin(ANGLE) * y + 4;
    }

    private static double turnY(double x, double y) {
        return Math.sin(ANGLE) * x + Math.cos(ANGLE) * y + 2;
    }

    private static void ptReg(String options) {
        Macro.setOptions(options);
        new ptReg_().run("");
    }

    private static String marker(String type, double x, double y) {
        return marker(type, x, y, 1);
    }

    private static String marker(String type, double x, double y, int stack) {
        // Four decimals let computed and stored positions compare equal as strings despite
        // rounding error: (12.95170753, 12.94837589) on stack 1 becomes "landmark 12.9517 12.9484
        // 1".
        return String.format("%s %.4f %.4f %d", type, x, y, stack);
    }

    /** The image's cells as "type x y stack", in order. */
    private static List<String> markers(String image) {
        ImageOJ img = OJ.getData().getImages().getImageByName(image);
        List<String> markers = new ArrayList<String>();
        // An image without cells has first and last cell -1, which the i >= 0 check turns into an
        // empty list; an image's cells are contiguous, so first to last covers exactly them.
        for (int i = img.getFirstCell(); i >= 0 && i <= img.getLastCell(); i++) {
            YtemOJ ytem = OJ.getData().getCells().getCellByIndex(i).getYtemByIndex(0);
            markers.add(marker(ytem.getYtemDef(), ytem.getLocation(0).getX(), ytem.getLocation(0).getY(), ytem.getStackIndex()));
        }
        return markers;
    }

    private List<String> landmarksOfC() {
        List<String> landmarks = new ArrayList<String>();
        for (double[] p : ORIGIN_LANDMARKS) {
            landmarks.add(marker("landmark", turnX(p[0], p[1]), turnY(p[0], p[1])));
        }
        return landmarks;
    }

    /**
     * The path gsonDriver computes: the project's name without its extension, plus ".json", in the
     * project's folder.
     */
    private File dataFile() {
        return new File(folder.getRoot(), "cells.json");
    }

    /**
     * Order matters: the tool must be in the create-cell state and the item chosen before the
     * press, which adds a one-ytem cell on stack 1 after the image's last cell.
     */
    private static void click(String image, String item, double x, double y) {
        ToolManagerOJ.getInstance().selectTool("Marker");
        OJ.getMacroProcessor().switchToItem(item);
        OJ.getToolStateProcessor().mousePressed(image, 1, x, y, 0);
    }

    @Test
    public void alignWithOverwriteCarriesTheOriginsMarkersIntoTheListedImages() throws IOException {
        ptReg("command=DOALIGN slices=3 origin=2 overwrite=Yes empty=No");

        // c's landmarks are an exact rigid move of b's, so the mean squared distance the fit
        // leaves is near zero.
        assertTrue(FentaVex_2.getICPs().get("b.tif -> c.tif").getError() < 1e-6);
        List<String> expected = landmarksOfC();
        expected.add(marker("marker", turnX(30, 30), turnY(30, 30)));
        assertEquals(expected, markers("c.tif"));
        assertEquals(3, markers("a.tif").size());

        try (FileReader reader = new FileReader(dataFile())) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            assertEquals("b.tif", data.get("origin").getAsString());
            JsonObject points = data.getAsJsonObject("points");
            assertEquals(3, points.getAsJsonArray("a.tif").size());
            assertEquals(4, points.getAsJsonArray("b.tif").size());
            assertEquals(turnX(30, 30), points.getAsJsonArray("c.tif").get(3).getAsJsonObject().get("x").getAsDouble(), 1e-6);
        }
    }

    @Test
    public void alignWithoutOverwriteCarriesOnlyTheMarkersAddedSinceTheLastRun() {
        ptReg("command=DOALIGN slices=3 origin=2 overwrite=No empty=No");
        // The user moves the marker carried into c.tif, and adds one more marker to the origin.
        OJ.getData().getCells().removeCellByIndex(OJ.getData().getImages().getImageByName("c.tif").getLastCell());
        // These clicks put the user's own marker at (40, 40) in c.tif and give the origin a fifth
        // cell.
        click("c.tif", "marker", 40, 40);
        click("b.tif", "marker", 12, 30);

        // The second run is expected to keep the user's marker, not bring back the removed one,
        // and carry only b's new marker at (12, 30).
        ptReg("command=DOALIGN slices=3 origin=2 overwrite=No empty=No");

        List<String> expected = landmarksOfC();
        expected.add(marker("marker", 40, 40));
        expected.add(marker("marker", turnX(12, 30), turnY(12, 30)));
        assertEquals(expected, markers("c.tif"));
    }

    @Test
    public void emptyMarkersPadTheImagesBeforeTheOrigin() {
        ptReg("command=DOALIGN slices=3 origin=2 overwrite=Yes empty=Yes");

        List<String> markers = markers("a.tif");
        assertEquals(4, markers.size());
        // b's marker at (30, 30) with a.tif's shift of (-3, 1) gives the padding cell at (27, 31).
        assertEquals(marker("Nothing", 27, 31), markers.get(3));

        // a.tif now keeps more cells than the origin has points, so there is nothing to pad.
        click("a.tif", "marker", 5, 5);
        // After the click a.tif has 3 + 1 + 1 = 5 cells, more than the origin's 4 points.
        ptReg("command=DOALIGN slices=3 origin=2 overwrite=Yes empty=Yes");
        assertEquals(5, markers("a.tif").size());
    }

    @Test
    public void applyingFromAStartPointAmongTheLandmarksRestoresTheImagesOwnLandmarks() {
        // Image indices count from zero here, so 2 is c.tif and 1 is b.tif; registerTwo makes the
        // b.tif -> c.tif fit that applyPoints then uses.
        FentaVex_2.init();
        FentaVex_2.registerTwo(2, 1);
        FentaVex_2.applyPoints(2, 1, 2);

        List<String> expected = landmarksOfC();
        expected.add(marker("marker", turnX(30, 30), turnY(30, 30)));
        assertEquals(expected, markers("c.tif"));
    }

    @Test
    public void mistakesLeaveTheProjectAlone() {
        List<String> before = markers("c.tif");
        // One mistake per call: ObjectJ not installed, no options, and a command other than
        // DOALIGN; isInstalled is set back before the last two so each fails for its own reason.
        ObjectJ_.isInstalled = 0;
        ptReg("command=DOALIGN slices=3 origin=2 overwrite=Yes empty=No");
        ObjectJ_.isInstalled = 1;
        ptReg("");
        ptReg("command=UNDO slices=3 origin=2 overwrite=Yes empty=No");

        assertEquals(before, markers("c.tif"));
        assertFalse(dataFile().exists());
    }

    @Test
    public void registrationNeedsTheOriginAndAsManyLandmarksAsItAndAnImageWithoutOneKeepsItsMarkers() {
        ImageOJ a = OJ.getData().getImages().getImageByName("a.tif");
        ImageOJ b = OJ.getData().getImages().getImageByName("b.tif");
        ImageOJ c = OJ.getData().getImages().getImageByName("c.tif");
        FentaVex_2.init();
        // The images passed leave out the origin b.tif, so no fit is made.
        FentaVex_2.registerTwo(new ImageOJ[] {a, c}, "b.tif");
        assertTrue(FentaVex_2.getICPs().isEmpty());

        // A fourth landmark leaves a.tif with more landmarks than b.tif's three, so of the two
        // calls below only c.tif gets a fit.
        click("a.tif", "landmark", 60, 60);
        FentaVex_2.registerTwo(0, 1);
        FentaVex_2.registerTwo(2, 1);
        assertEquals(Arrays.asList("b.tif -> c.tif"), new ArrayList<String>(FentaVex_2.getICPs().keySet()));

        List<String> before = markers("a.tif");
        // With no fit for a.tif, neither call is expected to move or add any of its cells.
        FentaVex_2.applyPoints(new ImageOJ[] {a, b}, "b.tif", 0);
        FentaVex_2.applyEmptyPoints(0, 1, 0);
        assertEquals(before, markers("a.tif"));
    }
}
