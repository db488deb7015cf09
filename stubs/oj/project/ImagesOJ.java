/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

import java.util.ArrayList;
import java.util.List;

public class ImagesOJ {
    private final List<ImageOJ> images = new ArrayList<ImageOJ>();

    public void addImage(ImageOJ image) {
        images.add(image);
    }

    public ImageOJ getImageByIndex(int index) {
        return images.get(index);
    }

    public ImageOJ getImageByName(String filename) {
        for (ImageOJ image : images) {
            if (image.getFilename().equals(filename)) {
                return image;
            }
        }
        return null;
    }

    public int getImagesCount() {
        return images.size();
    }

    int indexOf(String filename) {
        return images.indexOf(getImageByName(filename));
    }
}
