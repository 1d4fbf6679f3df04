/*
 * Generation context that reads and records unique names in a set supplied by its creator instead
 * of keeping its own. Every context given the same set therefore avoids names used by any of them.
 */
package com.ibm.team.repository.service.internal.schemagen;

import java.util.Set;

public class SingleSchemaGenerationContext extends GenerationContext {

    private final Set<String> usedNames;
    
    public SingleSchemaGenerationContext(IPersistentMappingService mappingService, String logicalName, String packageUri, Set<String> globalNames) {
        super(mappingService, logicalName, packageUri);
        this.usedNames = globalNames;
    }
    
    @Override
    protected Set<String> getUniqueNamesUsed() {
        return this.usedNames;
    }

    @Override
    protected void rememberUsedUniqueName(String name) {
        usedNames.add(name);
    }
}
