/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.processor;

public class MacroProcessorOJ {
    private String selectedItem;

    /** Chooses the item (ytem) type that the next marker gets. */
    public void switchToItem(String itemName) {
        selectedItem = itemName;
    }

    String getSelectedItem() {
        return selectedItem;
    }
}
