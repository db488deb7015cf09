package FentaVex;

import ij.ImagePlus;
import ij.WindowManager;
import ij.io.Opener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oj.OJ;
import oj.gui.tools.ToolManagerOJ;
import oj.processor.state.CreateCellStateOJ;
import oj.project.CellOJ;
import oj.project.ImageOJ;
import oj.project.ImagesOJ;
import oj.project.LocationOJ;
import oj.project.YtemDefOJ;
import oj.project.YtemOJ;

import ptReg.resources.IterativeClosestPoint;
import ptReg.resources.Point;

public class FentaVex_2 {

	
	/**
	 * Keyed "origin filename -> other filename"; filled by doRegistration.
	 */
	private static HashMap <String, IterativeClosestPoint> icps;	// a map of iterative closest point objects for transformation retrieval
	private static HashMap <String, Integer> nums_AlignmentOperationsDone;	// a map of simple integers to track how many ICPs have been applied to given image names
	private static String origin;	// the image that all other datasets will be matched to by default
	
	/**
	 * Destination landmarks per image filename, in collection order. Neither init overload clears
	 * this map.
	 */
	private static HashMap <String, ArrayList<Point>> privateDestLandmarks = new HashMap<String, ArrayList<Point>>();	// successive landmark alignments get confused when all images are co-located
																														// this is a way to store them so FentaVex can make landmarks correctly
	
	public static void init () // initializes new, empty HashMaps
	{
		// Drops all earlier ICPs, so applyPoints finds nothing until doRegistration runs again.
		icps = new HashMap<String, IterativeClosestPoint>();
		nums_AlignmentOperationsDone = new HashMap<String, Integer>();
		origin = "";
	}
	
	/**
	 * The filename given here becomes the origin used by doRegistration(ImagesOJ).
	 */
	public static void init (String originFilename) // sets the given image filename as the original destination image
	{
		icps = new HashMap<String, IterativeClosestPoint>();
		nums_AlignmentOperationsDone = new HashMap<String, Integer>();
		origin = originFilename;
	}
	
	public static HashMap<String, IterativeClosestPoint> getICPs () // returns the hashmap of iterative closest point objects holding the ICPs of existing event datasets
	{
		return icps;
	}
	
	public static void doRegistration (ImagesOJ images)
	{
		doRegistration (images, origin);
	}
	
	public static void registerTwo (int indexOfOther, int indexOfOrigin)
	{
		ImageOJ [] toAlign = new ImageOJ[2];
		toAlign[0] = OJ.getData().getImages().getImageByIndex(indexOfOther);
		toAlign[1] = OJ.getData().getImages().getImageByIndex(indexOfOrigin);
		// The second image is the origin, so the ICP key is "origin -> other".
		registerTwo (toAlign, OJ.getData().getImages().getImageByIndex(indexOfOrigin).getFilename());
	}
	
	/**
	 * Registration runs only if the desired origin filename is among the given images. Otherwise
	 * the call does nothing.
	 */
	public static void registerTwo (ImageOJ [] imagesToRegisterIncludingOrigin, String desiredOriginFilename)
	{
		boolean originInSet = false;
		
		ImagesOJ tempSet = new ImagesOJ();
		
		// search passed array for origin
		for (ImageOJ img : imagesToRegisterIncludingOrigin)
		{
			tempSet.addImage(img);
			
			if (img.getFilename().equals(desiredOriginFilename))
			{
				originInSet = true;
			}
		}
		
		
		// if found, go ahead and register, otherwise do nothing
		if ( originInSet)
		{
			doRegistration (tempSet, desiredOriginFilename);
		}
	}
	
	
	
    /**
     * Computes an ICP transformation from the origin image's landmarks to the landmarks of every other image
     */
	
	public static void doRegistration (ImagesOJ images, String originFilename) // determines transformations
	{

    	// storage for the pixel coordinates of the origin landmarks
    	List <Point> originLandmarks = new ArrayList <Point>();
    	
    	// image origins: temp storage
    	int origFirstCell = images.getImageByName(originFilename).getFirstCell();
    	int origLastCell = images.getImageByName(originFilename).getLastCell();
    	
    	// Cell indices are global indices into the project's cell list, spanning this image's
    	// first to last cell.
    	for (int oCellNum = origFirstCell; oCellNum <= origLastCell; oCellNum ++)
    	{
        	CellOJ oCurrCell = OJ.getData().getCells().getCellByIndex(oCellNum);
        	
        	if ( oCurrCell == null)
        	{
        		// A missing origin cell ends registration before any ICP is computed.
        		return;
        	}
        	
        	int oYtemsCount = oCurrCell.getYtemsCount();
        	
        	// for every ytem in the cell
        	for (int oYtemNo = 0; oYtemNo < oYtemsCount; oYtemNo++ )
        	{
            	YtemOJ oYtem = oCurrCell.getYtemByIndex(oYtemNo);   
                 
            	YtemDefOJ oYdef = OJ.getData().getYtemDefs().getYtemDefByName(oYtem.getYtemDef());
            	
            	LocationOJ oLoc = oYtem.getLocation(0);
            	
            	Point oPt = new Point (oLoc.getX(), oLoc.getY(), oYtem.getStackIndex());

            	// Only ytems named "landmark" or "Landmark" count. They are collected in cell
            	// order, then ytem order.
            	if ( oYdef.getYtemDefName().equals("landmark") || oYdef.getYtemDefName().equals("Landmark") ) 
            	{
            		originLandmarks.add(oPt);
            	}
        	}
    	}
    	
    	// for every image except the origin
    	for (int i = 0; i < images.getImagesCount(); i++)
    	{
    		if (images.getImageByIndex(i).getFilename().equals(originFilename))
    		{
    			continue;
    		}
    		
        	// store the pixel coordinates of the landmarks in the cell
        	// use lists to ensure correct order
        	int firstCell = images.getImageByIndex(i).getFirstCell();
    		int lastCell = images.getImageByIndex(i).getLastCell();
        	List <Point> destinationLandmarks = new ArrayList <Point>();
        	
        	// copy of the destination landmarks kept for later landmark placement
        	ArrayList <Point> tempDests = new ArrayList <Point> (); 
        	
        	for (int cellNum = firstCell; cellNum <= lastCell; cellNum ++)
        	{
            	CellOJ currCell = OJ.getData().getCells().getCellByIndex(cellNum);
            	
            	if ( currCell == null)
            	{
            		// A missing cell ends the whole registration. ICPs already stored for earlier
            		// images stay, and later images get none.
            		return;
            	}
            	
            	int ytemsCount = currCell.getYtemsCount();
            	
            	// for every ytem in the cell
            	for (int ytemNo = 0; ytemNo < ytemsCount; ytemNo++ )
            	{
                	YtemOJ ytem = currCell.getYtemByIndex(ytemNo);   
                     
                	YtemDefOJ ydef = OJ.getData().getYtemDefs().getYtemDefByName(ytem.getYtemDef());
                	
                	LocationOJ loc = ytem.getLocation(0);
                	
                	Point pt = new Point (loc.getX(), loc.getY(), ytem.getStackIndex());

                	if ( ydef.getYtemDefName().equals("landmark") || ydef.getYtemDefName().equals("Landmark") ) 
                	{
                 		destinationLandmarks.add(pt);
                 		tempDests.add(pt);
                	}
            	}
        	}

        	// if the number of landmarks in this image doesn't match the number in the origin, the registration can't be performed for it
        	if (destinationLandmarks.size () != originLandmarks.size() )
        	{
        		continue;
        	}
        	
        	
        	
        	// begin ICP
        	IterativeClosestPoint newICP = new IterativeClosestPoint(destinationLandmarks);
        	
        	// A separate list, so reassigning modLandmarks on each pass leaves originLandmarks as
        	// collected.
        	List<Point> modLandmarks = new ArrayList<Point>(originLandmarks);
        	
        	// keep looping until the algorithm converges
        	int numIters = 0;
        	
        	// Runs ICP until the error drops below 0.000001 or 5000 passes are done, whichever
        	// comes first. Each pass starts from the previous pass's transformed points.
        	while ( newICP.getError() >= 0.000001 && numIters < 5000)
        	{
        		newICP.runAlgorithm(modLandmarks);

        		// Copies the latest transformed points into a new list for the next pass.
        		modLandmarks = new ArrayList<Point>(newICP.getLatestTrans());
        		numIters++;
        	}

        	// The key format "origin -> other" must match the lookups in applyPoints and
        	// applyEmptyPoints.
        	String ICPHashKey = originFilename + " -> " + images.getImageByIndex(i).getFilename();
        	icps.put(ICPHashKey, newICP);
        	
        	// Keyed by filename only, so a later registration of the same image replaces these
        	// landmarks.
        	privateDestLandmarks.put (images.getImageByIndex(i).getFilename(), tempDests);
    	}
    	
	}
	
	
	
	
	
	public static void applyPoints (int indexOfOther, int indexOfOrigin, int startPoint)
	{
		ImagesOJ applyToThese = new ImagesOJ();
		applyToThese.addImage(OJ.getData().getImages().getImageByIndex(indexOfOther));
		applyToThese.addImage(OJ.getData().getImages().getImageByIndex(indexOfOrigin));
		applyPoints (applyToThese, OJ.getData().getImages().getImageByIndex(indexOfOrigin).getFilename(), startPoint);
	}
	
	public static void applyPoints (ImageOJ [] images, String originFilename, int startPoint)
	{
		ImagesOJ applyToThese = new ImagesOJ();
		for ( int i = 0; i < images.length; i++)
		{
			applyToThese.addImage(images[i]);
		}
		
		applyPoints (applyToThese, originFilename, startPoint);
	}
	
	public static void applyPoints (ImagesOJ images, String originFilename, int startPoint) // places the transformed origin markers in the other images
	{
		// storage for the pixel coordinates of the source cell
		List<Point> originPoints = new ArrayList<Point>();
		
		// storage for the type of ytem def for each point
		List<String> originPointTypes = new ArrayList<String>();
		
		// number of landmarks; used to offset destination points in case user is including landmarks in initial selection
		int numLandmarks = 0;
		
		int firstCell = images.getImageByName(originFilename).getFirstCell();
		int lastCell = images.getImageByName(originFilename).getLastCell();
		
		for (int cellNum = firstCell; cellNum <= lastCell; cellNum++)
		{
			// A first cell of -1 means the origin image has no cells, so nothing is placed
			// anywhere.
			if (cellNum == -1)
			{
				System.err.println ("There is an unmarked image that you're trying to have aligned.");
				return;
			}
			
        	CellOJ currCell = OJ.getData().getCells().getCellByIndex(cellNum);
			
        	if ( currCell == null)
			{
				return;
			}
			
			
        	int ytemsCount = currCell.getYtemsCount();
			
			
        	// for every ytem in the original cell
			for (int ytemNo = 0; ytemNo < ytemsCount; ytemNo++ )
        	{
            	YtemOJ ytem = currCell.getYtemByIndex(ytemNo);   
        		YtemDefOJ ydef = OJ.getData().getYtemDefs().getYtemDefByName(ytem.getYtemDef());
            	LocationOJ loc = ytem.getLocation(0);
            	
            	Point pt = new Point (loc.getX(), loc.getY(), ytem.getStackIndex());
            	originPoints.add(pt);
            	originPointTypes.add(ydef.getYtemDefName());
            	
            	if ( ydef.getYtemDefName().equals("landmark") || ydef.getYtemDefName().equals("Landmark")) {
            		numLandmarks++;
            	}
        	}
			
		}
		
		// for each image in the set
    	for (int i = 0; i < images.getImagesCount(); i++)
    	{
    		// skip if it's the origin image
    		if (images.getImageByIndex(i).getFilename().equals(originFilename))
    		{
    			continue;
    		}

        	// delete all cells from cell after start point onwards
    		int otherFirstCell = images.getImageByIndex(i).getFirstCell();
    		
    		// Starts at numLandmarks, but the branch below always overwrites it.
    		int finalOffset = numLandmarks;
    		
    		// finalOffset is both the number of leading cells kept in this image and the number of
    		// leading transformed points dropped. Example: cells 10..14 (5 cells) with startPoint
    		// 2 gives finalOffset 2, so cells 14, 13 and 12 are removed.
    		if (startPoint <= (images.getImageByIndex(i).getLastCell() - images.getImageByIndex(i).getFirstCell() + 1))
    		{
    			finalOffset += startPoint - numLandmarks;
    		}
    		else
    		{
    			// delete all cells
    			finalOffset = (images.getImageByIndex(i).getLastCell() - images.getImageByIndex(i).getFirstCell() + 1);
    		}
    		
    		// A negative first cell means this image has no cells to delete. An image with no ICP
    		// keeps its cells, as nothing would be placed in their stead.
    		if (otherFirstCell >= 0 && icps.containsKey(originFilename + " -> " + images.getImageByIndex(i).getFilename()))
	    	{
	    		// Removes from the last cell downward, so the indices of cells still to be removed
	    		// do not shift as earlier ones go.
	    		for (int cellIndex = images.getImageByIndex(i).getLastCell(); cellIndex >= (otherFirstCell + finalOffset ); cellIndex--)
	    		{
	    			OJ.getData().getCells().removeCellByIndex(cellIndex);
	    			OJ.getEventProcessor().fireCellChangedEvent();
	    		}
	    	}
    		
	    	
        	ImagePlus someImp = WindowManager.getImage(images.getImageByIndex(i).getFilename());
        	
        	boolean openCheck = false;
        	// A negative ID is taken to mean the image is already open, and its existing window is
        	// used. Otherwise it is opened from the project directory and closed again at the end.
        	if (images.getImageByIndex(i).getID() < 0)
        	{
        		openCheck = true;
        	}

        	if ( !openCheck )
        	{
            	someImp = new Opener().openImage(OJ.getData().getDirectory() + images.getImageByIndex(i).getFilename());
        	}
        	
        	someImp.show();
        	
        	IterativeClosestPoint thisICP = icps.get(originFilename + " -> " + images.getImageByIndex(i).getFilename());
        	
        	if (thisICP != null)
        	{
        		// Every origin point is transformed, landmarks included, in the same order as
        		// originPoints and originPointTypes.
        		List<Point> pointsToAddToHere = thisICP.applyAllTransformations(originPoints);
        		// An image may keep more cells than the origin has points; then none are left to place.
        		finalOffset = Math.min(finalOffset, pointsToAddToHere.size());
        		
        		// remove the first few points in case user included landmarks they don't want registered
				for (int x = 0; x < finalOffset; x++)
				{
					pointsToAddToHere.remove(0);
				}
				
				
				// points are put in the new position, then the data is moved into the cell
	        	int pointNum;
	        	// Keeps originPointTypes aligned with the shortened list: transformed point k
	        	// belongs to origin point finalOffset + k.
	        	if (startPoint == 0)
	        	{
	        		pointNum = 0;
	        	}
	        	else
	        	{
	        		pointNum = finalOffset;
	        	}
				
			
				// Landmarks among the skipped origin points stay in this image, so placing goes on
				// from the stored landmark after them.
				int landmarksPlaced = 0;
				for (int skipped = 0; skipped < pointNum; skipped++)
				{
					if ( originPointTypes.get(skipped).equals("landmark") || originPointTypes.get(skipped).equals("Landmark") )
					{
						landmarksPlaced++;
					}
				}
				
				for (Point aPoint : pointsToAddToHere)
				{
					String currDefAsString = originPointTypes.get(pointNum);
					
					// The simulated mousePressed below places a ytem through the current tool
					// state, so the Marker tool is selected unless cell creation is already
					// active.
					if ( !(OJ.getToolStateProcessor().getToolStateObject() instanceof CreateCellStateOJ) )
					{
						ToolManagerOJ.getInstance().selectTool ("Marker");
					}
					
					// Each placed ytem takes the item type of its origin point.
					OJ.getMacroProcessor().switchToItem(currDefAsString);
					
					// these are all doubles too so we can use the Point object
					Point placeThis = new Point (0.0, 0.0, 0.0);
						
					if ( currDefAsString.equals("landmark") || currDefAsString.equals("Landmark") )
					{
						// Landmarks are not placed at their transformed positions. They are placed
						// at this image's own stored landmarks, in the order doRegistration
						// collected them, so doRegistration must have run for this image first.
						Point thisPointRef = privateDestLandmarks.get(images.getImageByIndex(i).getFilename()).get(landmarksPlaced);
						
						placeThis.setX(thisPointRef.getX());
						placeThis.setY(thisPointRef.getY());
						placeThis.setZ((int) thisPointRef.getZ());
						landmarksPlaced++;
					}
					else
					{					
						// save coordinates into the actual point object, in case pixel values are adjusted to the center of the pixel rather than the corner
						double proposedX = aPoint.getX();
						double proposedY = aPoint.getY();
						int proposedZ = (int) aPoint.getZ();
					
						// Clamping happens only when the pixel at the truncated position reads 0.
						// Otherwise the transformed coordinates are used unchanged. X is limited
						// to 0..width and Y to 0..height.
						if ( images.getImageByIndex(i).getImagePlus().getProcessor().getPixel( (int)  proposedX, (int) proposedY) == 0 )
						{
						
							// get dimensions of each stack, and see if the proposed coordinates are out of range
							//  if out of range, try just putting them in the corner
							int maxX = images.getImageByIndex(i).getImagePlus().getDimensions()[0];
							int maxY = images.getImageByIndex(i).getImagePlus().getDimensions()[1];
							
							
							if ((int) proposedX < 0)
							{
								proposedX = 0;
							}
							else if ((int) proposedX > maxX)
							{
								proposedX = maxX;
							}
							
							if ((int) proposedY < 0)
							{
								proposedY = 0;
							}
							else if ((int) proposedY > maxY)
							{
								proposedY = maxY;
							}
							
						}
						
						// Z is limited to 0..(slices × channels). Example: 5 slices and 2 channels
						// allow at most 10.
						if (proposedZ > images.getImageByIndex(i).getImagePlus().getNSlices() * images.getImageByIndex(i).getImagePlus().getNChannels() )
						{
							proposedZ = images.getImageByIndex(i).getImagePlus().getNSlices() * images.getImageByIndex(i).getImagePlus().getNChannels();
						}
						else
						{
							if (proposedZ < 0)
							{
								proposedZ = 0;
							}
						}
						
						placeThis.setX( proposedX );
						placeThis.setY( proposedY );
						placeThis.setZ( proposedZ );
	

					}
						
					OJ.getToolStateProcessor().mousePressed(images.getImageByIndex(i).getFilename(), (int) placeThis.getZ(), placeThis.getX(), placeThis.getY(), 0);

					pointNum++;
				}
				
				if ( !openCheck )
				{
					someImp.close();
				}
				// Skips the changes reset below. That reset runs only for images with no ICP.
				continue;
        	}
			
			// Clearing the ImageJ changes flag keeps close() from asking to save.
			someImp.changes = false;
			
			if ( !openCheck )
			{
				someImp.close();
			}
    	}
	}

	
	
	/**
	 * Both images go into the set, because the origin's cells are read from the set by filename.
	 */
	public static void applyEmptyPoints (int priorToOrigin, int indexOfOrigin, int startPoint)
	{
		ImagesOJ applyToThese = new ImagesOJ();
		applyToThese.addImage(OJ.getData().getImages().getImageByIndex(priorToOrigin));
		applyToThese.addImage(OJ.getData().getImages().getImageByIndex(indexOfOrigin));
		applyEmptyPoints (applyToThese, OJ.getData().getImages().getImageByIndex(indexOfOrigin).getFilename(), startPoint);
	}
	
	public static void applyEmptyPoints (ImageOJ [] images, String originFilename, int startPoint)
	{
		ImagesOJ applyToThese = new ImagesOJ();
		for ( int i = 0; i < images.length; i++)
		{
			applyToThese.addImage(images[i]);
		}
		
		applyEmptyPoints (applyToThese, originFilename, startPoint);
	}
	
	
	
	/**
	 * Same flow as applyPoints. Every non-landmark ytem is placed as "Nothing", while landmarks
	 * still go to the stored destination landmarks.
	 */
	public static void applyEmptyPoints (ImagesOJ images, String originFilename, int startPoint) // places transformed markers using the "Nothing" item
	{
		// storage for the pixel coordinates of the source cell
		List<Point> originPoints = new ArrayList<Point>();
		
		// storage for the type of ytem def for each point
		List<String> originPointTypes = new ArrayList<String>();
		
		// number of landmarks; used to offset destination points in case user is including landmarks in initial selection
		int numLandmarks = 0;
		
		int firstCell = images.getImageByName(originFilename).getFirstCell();
		int lastCell = images.getImageByName(originFilename).getLastCell();
		
		for (int cellNum = firstCell; cellNum <= lastCell; cellNum++)
		{
			if (cellNum == -1)
			{
				System.err.println ("There is an unmarked image that you're trying to have aligned.");
				return;
			}
			
        	CellOJ currCell = OJ.getData().getCells().getCellByIndex(cellNum);
			
        	if ( currCell == null)
			{
				return;
			}
			
			int ytemsCount = currCell.getYtemsCount();
			
			
        	// for every ytem in the original cell
			for (int ytemNo = 0; ytemNo < ytemsCount; ytemNo++ )
        	{
            	YtemOJ ytem = currCell.getYtemByIndex(ytemNo);   
        		YtemDefOJ ydef = OJ.getData().getYtemDefs().getYtemDefByName(ytem.getYtemDef());
            	LocationOJ loc = ytem.getLocation(0);
            	
            	Point pt = new Point (loc.getX(), loc.getY(), ytem.getStackIndex());
            	originPoints.add(pt);
            	originPointTypes.add(ydef.getYtemDefName());
            	
            	if ( ydef.getYtemDefName().equals("landmark") || ydef.getYtemDefName().equals("Landmark")) {
            		numLandmarks++;
            	}
        	}
			
		}
		
		// for each image in the set
		for (int i = 0; i < images.getImagesCount(); i++)
    	{
    		// skip if it's the origin image
    		if (images.getImageByIndex(i).getFilename().equals(originFilename))
    		{
    			continue;
    		}
			
			// delete cells from startPoint on
    		int otherFirstCell = images.getImageByIndex(i).getFirstCell();
    		
    		int finalOffset = numLandmarks;
    		
    		// Same offset rule as in applyPoints: finalOffset equals startPoint unless startPoint
    		// exceeds this image's cell count.
    		if (startPoint <= (images.getImageByIndex(i).getLastCell() - images.getImageByIndex(i).getFirstCell() + 1))
    		{
    			finalOffset += startPoint - numLandmarks;
    		}
    		else
    		{
    			// delete all cells
    			finalOffset = (images.getImageByIndex(i).getLastCell() - images.getImageByIndex(i).getFirstCell() + 1);
    		}
    		
    		if (otherFirstCell >= 0 && icps.containsKey(originFilename + " -> " + images.getImageByIndex(i).getFilename()))
	    	{
	    		for (int cellIndex = images.getImageByIndex(i).getLastCell(); cellIndex >= (otherFirstCell + finalOffset ); cellIndex--)
	    		{
	    			OJ.getData().getCells().removeCellByIndex(cellIndex);
	    			OJ.getEventProcessor().fireCellChangedEvent();
	    		}
	    	}
        	
	    	
        	ImagePlus someImp = WindowManager.getImage(images.getImageByIndex(i).getFilename());
        	
        	boolean openCheck = false;
        	if (images.getImageByIndex(i).getID() < 0)
        	{
        		openCheck = true;
        	}

        	if ( !openCheck )
        	{
            	someImp = new Opener().openImage(OJ.getData().getDirectory() + images.getImageByIndex(i).getFilename());
        	}
        	
        	someImp.show();
        	
        	IterativeClosestPoint thisICP = icps.get(originFilename + " -> " + images.getImageByIndex(i).getFilename());
        	
        	if (thisICP != null)
        	{
        		List<Point> pointsToAddToHere = thisICP.applyAllTransformations(originPoints);
        		// An image may keep more cells than the origin has points; then none are left to place.
        		finalOffset = Math.min(finalOffset, pointsToAddToHere.size());
        		
        		// remove the first few points in case user included landmarks they don't want registered
				for (int x = 0; x < finalOffset; x++)
				{
					pointsToAddToHere.remove(0);
				}
				
				
				// points are put in the new position, then the data is moved into the cell
	        	int pointNum;
	        	if (startPoint == 0)
	        	{
	        		pointNum = 0;
	        	}
	        	else
	        	{
	        		pointNum = finalOffset;
	        	}
				
			
				// Landmarks among the skipped origin points stay in this image, so placing goes on
				// from the stored landmark after them.
				int landmarksPlaced = 0;
				for (int skipped = 0; skipped < pointNum; skipped++)
				{
					if ( originPointTypes.get(skipped).equals("landmark") || originPointTypes.get(skipped).equals("Landmark") )
					{
						landmarksPlaced++;
					}
				}
				
				for (Point aPoint : pointsToAddToHere)
				{
					String currDefAsString = originPointTypes.get(pointNum);
					
					if ( !(OJ.getToolStateProcessor().getToolStateObject() instanceof CreateCellStateOJ) )
					{
						ToolManagerOJ.getInstance().selectTool ("Marker");
					}
					
					// The item is always "Nothing", but the origin point's type still decides
					// whether the landmark branch is taken.
					OJ.getMacroProcessor().switchToItem("Nothing");
					
					// these are all doubles too so we can use the Point object
					Point placeThis = new Point (0.0, 0.0, 0.0);
						
					if ( currDefAsString.equals("landmark") || currDefAsString.equals("Landmark") )
					{
						// Requires doRegistration to have stored landmarks for this filename.
						Point thisPointRef = privateDestLandmarks.get(images.getImageByIndex(i).getFilename()).get(landmarksPlaced);
						
						placeThis.setX(thisPointRef.getX());
						placeThis.setY(thisPointRef.getY());
						placeThis.setZ((int) thisPointRef.getZ());
						landmarksPlaced++;
					}
					else
					{					
						// save coordinates into the actual point object, in case pixel values are adjusted to the center of the pixel rather than the corner
						double proposedX = aPoint.getX();
						double proposedY = aPoint.getY();
						int proposedZ = (int) aPoint.getZ();
					
						// Clamped only when the pixel at the truncated position reads 0, as in
						// applyPoints.
						if ( images.getImageByIndex(i).getImagePlus().getProcessor().getPixel( (int)  proposedX, (int) proposedY) == 0 )
						{
						
							// get dimensions of each stack, and see if the proposed coordinates are out of range
							//  if out of range, try just putting them in the corner
							int maxX = images.getImageByIndex(i).getImagePlus().getDimensions()[0];
							int maxY = images.getImageByIndex(i).getImagePlus().getDimensions()[1];
							
							
							if ((int) proposedX < 0)
							{
								proposedX = 0;
							}
							else if ((int) proposedX > maxX)
							{
								proposedX = maxX;
							}
							
							if ((int) proposedY < 0)
							{
								proposedY = 0;
							}
							else if ((int) proposedY > maxY)
							{
								proposedY = maxY;
							}
							
						}
						
						if (proposedZ > images.getImageByIndex(i).getImagePlus().getNSlices() * images.getImageByIndex(i).getImagePlus().getNChannels() )
						{
							proposedZ = images.getImageByIndex(i).getImagePlus().getNSlices() * images.getImageByIndex(i).getImagePlus().getNChannels();
						}
						else
						{
							if (proposedZ < 0)
							{
								proposedZ = 0;
							}
						}
						
						placeThis.setX( proposedX );
						placeThis.setY( proposedY );
						placeThis.setZ( proposedZ );
	

					}
						
					OJ.getToolStateProcessor().mousePressed(images.getImageByIndex(i).getFilename(), (int) placeThis.getZ(), placeThis.getX(), placeThis.getY(), 0);

					pointNum++;
				}
				
				if ( !openCheck )
				{
					someImp.close();
				}
				// Images with an ICP skip the changes reset below.
				continue;
        	}
			
			someImp.changes = false;
			
			if ( !openCheck )
			{
				someImp.close();
			}
    	}
	}
}
