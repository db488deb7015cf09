/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.processor.state;

/** The tool state in which a click creates a cell. */
public class CreateCellStateOJ {
}
