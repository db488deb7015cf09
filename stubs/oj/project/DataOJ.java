/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import com.google.gson.Gson;

/**
 * A project, read from the stand-in's own project file (".ojj"), which is JSON:
 * {"itemTypes": ["landmark", ...], "images": ["a.tif", ...],
 *  "cells": [{"image": "a.tif", "ytems": [{"type": "landmark", "stack": 1, "x": 10, "y": 20}]}]}.
 * The images lie in the project file's folder.
 */
public class DataOJ {
    private final String filename;
    private final String directory;
    private final YtemDefsOJ ytemDefs = new YtemDefsOJ();
    private final ImagesOJ images = new ImagesOJ();
    private final CellsOJ cells = new CellsOJ(images);

    private static class ProjectFile {
        List<String> itemTypes;
        List<String> images;
        List<CellOJ> cells;
    }

    private DataOJ(File file) {
        filename = file.getName();
        directory = file.getAbsoluteFile().getParent() + File.separator;
    }

    public static DataOJ open(File file) throws IOException {
        ProjectFile project;
        try (Reader reader = new FileReader(file)) {
            project = new Gson().fromJson(reader, ProjectFile.class);
        }
        DataOJ data = new DataOJ(file);
        for (String name : project.itemTypes) {
            data.ytemDefs.add(new YtemDefOJ(name));
        }
        for (String name : project.images) {
            data.images.addImage(new ImageOJ(name, data.cells));
        }
        for (CellOJ cell : project.cells) {
            data.cells.addCell(cell);
        }
        return data;
    }

    public String getFilename() {
        return filename;
    }

    public String getDirectory() {
        return directory;
    }

    public ImagesOJ getImages() {
        return images;
    }

    public CellsOJ getCells() {
        return cells;
    }

    public YtemDefsOJ getYtemDefs() {
        return ytemDefs;
    }
}
