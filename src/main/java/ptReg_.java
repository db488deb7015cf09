import FentaVex.FentaVex_2;

import ij.IJ;
import ij.Macro;
import ij.plugin.PlugIn;

import oj.OJ;
import oj.project.ImagesOJ;

import ptReg.datamaker.gsonDriver;

public class ptReg_ implements PlugIn{

/**
 * In this function, the command line options are parsed, and the command 
 * is deciphered. The information about how the alignment will occur, i.e.
 * which files and how they will be aligned, is passed onward, to FentaVex_2
 */
    @Override
    public void run(String arg) {

        // Registers the class with ImageJ so it is not unloaded between runs; this comes before
        // the ObjectJ check and before init.
        IJ.register(FentaVex_2.class);
        if(ObjectJ_.isInstalled==0) {
            System.err.println("ERROR: ObjectJ is not running. Fix that shit.");
            return;
        }
        
        FentaVex_2.init();

        // If no options, print off an error message
        if (Macro.getOptions() == null|| Macro.getOptions().equals("")) {
            System.err.println("You need to pass arguments to this thing!");
        }
        // Otherwise, parse the options and run the command
        else{
            // Arguments are positional and split on single spaces, so no value may contain a
            // space. Each token's value is the text after its first '='; a token without '=' is
            // used whole. Fewer than five tokens for DOALIGN throws an index exception.
            String[] rawArguments = Macro.getOptions().split(" ");

            // Get the command, which is the first string, and convert it to uppercase for our
            // enumeration system. This way we get case-independent commands.
            String inputCommand = rawArguments[0].substring(rawArguments[0].indexOf("=")+1);

            // Now we switch the uppercase string representation of the command,
            // as converted by our enumeration-driven command list
            switch(Commands.toCommand(inputCommand.toUpperCase())){
                
                case DOALIGN:
                    gsonDriver gsd = new gsonDriver(OJ.getData().getFilename());
                    gsd.setOJData(OJ.getData());
                    // The second argument is a comma-delimited list of which slices to align
                    String[] indicesToAlignStrings = rawArguments[1].substring(rawArguments[1].indexOf("=") +1).split(",");
                    // This makes it an integer array instead of string array
                                    // 0-based slice indices
                    int[] indicesToAlign = new int[indicesToAlignStrings.length];
                    for (int i=0;i<indicesToAlignStrings.length;i++){
                        // Slices arrive 1-based, so "3,5" becomes {2,4}. A non-numeric entry
                        // throws NumberFormatException.
                        indicesToAlign[i] = Integer.parseInt(indicesToAlignStrings[i]) - 1;
                    }
                    // The third argument is the index of the origin
                                // 0-based slice index
                    int originIndex = Integer.parseInt(rawArguments[2].substring(rawArguments[2].indexOf("=") + 1)) - 1;
                    
                    // The origin goes first, then the listed slices: origin 2 with "3,5" gives
                    // {1,2,4}.
                    int numAllImages = indicesToAlign.length + 1;
                    
                    int[] allImagesIndex = new int[numAllImages];
                    allImagesIndex[0] = originIndex;
                    System.arraycopy(indicesToAlign, 0, allImagesIndex, 1, numAllImages - 1);

                    String alignOption = rawArguments[3].substring(rawArguments[3].indexOf("=") + 1);
                    // The match is case-sensitive, so "yes" disables overwrite.
                    boolean enableOverwrite = alignOption.equals("Yes");

                    String emptyMarkers = rawArguments[4].substring(rawArguments[4].indexOf("=")+1);
                    boolean enableEmptyMarkers = emptyMarkers.equals("Yes");

                    // Do the alignment
                    int numImages = OJ.getData().getImages().getImagesCount();
                    // Every image in the project is registered against the origin, not only the
                    // listed slices, and the origin is included.
                    for(int anIndex = 0; anIndex<numImages; anIndex++){
                        FentaVex_2.registerTwo(anIndex,originIndex);
                    }
                    
                    boolean alignsHasOrigin = false;
                    ImagesOJ imagesToAlign = new ImagesOJ();
                    for(int anIndex : allImagesIndex){
                        imagesToAlign.addImage(OJ.getData().getImages().getImageByIndex(anIndex));
                        if(anIndex==originIndex)
                            alignsHasOrigin = true;
                    }
                    if(!alignsHasOrigin)
                        imagesToAlign.addImage(OJ.getData().getImages().getImageByIndex(originIndex));

                    int indexCorrection;
                    if(enableOverwrite){
                        indexCorrection = 0;
                        FentaVex_2.applyPoints(imagesToAlign, OJ.getData().getImages().getImageByIndex(originIndex).getFilename(),indexCorrection);
                    }
                    else{
                        // Find out how many points are already stored for the origin in the data file
                        // and use that as the offset, unless it exceeds the origin's cell count.
                        gsd.setOrigin(OJ.getData().getImages().getImageByIndex(originIndex).getFilename());
                        // Without overwrite, new points are offset past those already stored for
                        // the origin, e.g. 4 stored points give offset 4. A count above the
                        // origin's cell count is reset to 0.
                        if(gsd.exists()){
                            System.err.println("your shit exists");
                            gsd.readData();
                            indexCorrection = gsd.getNumPointsInOrigin();
                        }
                        else
                            indexCorrection = 0;
                        System.err.println(indexCorrection + " ?? " + OJ.getData().getImages().getImageByIndex(originIndex).getCellCount());
                        if(indexCorrection>OJ.getData().getImages().getImageByIndex(originIndex).getCellCount())
                            indexCorrection = 0;
                        FentaVex_2.applyPoints(imagesToAlign, OJ.getData().getImages().getImageByIndex(originIndex).getFilename(),indexCorrection);
                    }
                    
                    if(enableEmptyMarkers){
                        // Each slice before the origin gets empty points, offset by that slice's
                        // own cell count.
                        for(int priorToOrigin = 0; priorToOrigin<originIndex; priorToOrigin++){
                            indexCorrection = OJ.getData().getImages().getImageByIndex(priorToOrigin).getCellCount();
                            FentaVex_2.applyEmptyPoints(priorToOrigin, originIndex, indexCorrection);
                        }
                    }

                    // The data file is written only after all points have been applied.
                    gsd.prepareData(OJ.getData(), OJ.getData().getImages().getImageByIndex(originIndex).getFilename());
                    gsd.writeData();

                    break;

                // NOVALUE and any constant without a case here end up in this branch.
                default:
                    System.err.println("Invalid command passed to ptReg_.java.");
            }
        }
    }

    public enum Commands{
        DOALIGN, DOALIGNOVERWRITE, NOVALUE;

        /**
         * Tries to return a Command enum, given a string representation.
         * @param commandName the name of the Command
         * @return the Command converted from the string
         */
        public static Commands toCommand(String commandName){
            try{
                // valueOf fails on unknown or null names, and that failure becomes NOVALUE.
                return valueOf(commandName);
            }
            catch(Exception ex){
                return NOVALUE;
            }
        }
    }
}
