/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

import java.util.LinkedHashMap;
import java.util.Map;

/** The project's item (ytem) types, by name. */
public class YtemDefsOJ {
    private final Map<String, YtemDefOJ> ytemDefs = new LinkedHashMap<String, YtemDefOJ>();

    void add(YtemDefOJ ytemDef) {
        ytemDefs.put(ytemDef.getYtemDefName(), ytemDef);
    }

    public YtemDefOJ getYtemDefByName(String name) {
        return ytemDefs.get(name);
    }
}
