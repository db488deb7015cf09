/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.processor;

public class EventProcessorOJ {
    /** The stand-in has no views listening for changes, so there is no one to tell. */
    public void fireCellChangedEvent() {
    }
}
