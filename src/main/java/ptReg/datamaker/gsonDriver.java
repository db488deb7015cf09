package ptReg.datamaker;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import oj.project.CellOJ;
import oj.project.DataOJ;
import oj.project.ImageOJ;
import oj.project.LocationOJ;
import oj.project.YtemOJ;

import ptReg.resources.Point;

/**
 * The DOALIGN data file: the points of every image of an ObjectJ project, kept beside the
 * project file under its name with ".json" in place of its extension.
 */
public class gsonDriver {
    private final String projectFilename;
    private DataOJ data;
    private String originFilename;
    private PointsFile read;
    private PointsFile prepared;

    /** The data file's contents: the origin's filename, and the points of each image by filename. */
    private static class PointsFile {
        String origin;
        Map<String, List<Point>> points = new LinkedHashMap<String, List<Point>>();
    }

    public gsonDriver(String projectFilename) {
        this.projectFilename = projectFilename;
    }

    public void setOJData(DataOJ data) {
        this.data = data;
    }

    public void setOrigin(String originFilename) {
        this.originFilename = originFilename;
    }

    private File dataFile() {
        int dot = projectFilename.lastIndexOf('.');
        String name = dot < 0 ? projectFilename : projectFilename.substring(0, dot);
        return new File(data.getDirectory(), name + ".json");
    }

    public boolean exists() {
        return dataFile().exists();
    }

    public void readData() {
        try (Reader reader = new FileReader(dataFile())) {
            read = new Gson().fromJson(reader, PointsFile.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getNumPointsInOrigin() {
        List<Point> points = read == null ? null : read.points.get(originFilename);
        return points == null ? 0 : points.size();
    }

    /**
     * Takes down the points of every image as they stand now: each ytem's first location and
     * stack index, in cell then ytem order.
     */
    public void prepareData(DataOJ data, String originFilename) {
        prepared = new PointsFile();
        prepared.origin = originFilename;
        for (int i = 0; i < data.getImages().getImagesCount(); i++) {
            ImageOJ image = data.getImages().getImageByIndex(i);
            List<Point> points = new ArrayList<Point>();
            for (int cellNum = image.getFirstCell(); cellNum >= 0 && cellNum <= image.getLastCell(); cellNum++) {
                CellOJ cell = data.getCells().getCellByIndex(cellNum);
                for (int ytemNo = 0; ytemNo < cell.getYtemsCount(); ytemNo++) {
                    YtemOJ ytem = cell.getYtemByIndex(ytemNo);
                    LocationOJ loc = ytem.getLocation(0);
                    points.add(new Point(loc.getX(), loc.getY(), ytem.getStackIndex()));
                }
            }
            prepared.points.put(image.getFilename(), points);
        }
    }

    public void writeData() {
        try (Writer writer = new FileWriter(dataFile())) {
            new GsonBuilder().setPrettyPrinting().create().toJson(prepared, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
