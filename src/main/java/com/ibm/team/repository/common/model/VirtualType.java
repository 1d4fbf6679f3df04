package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The type of the virtual resources of one model class.
 */
public class VirtualType extends Type implements IVirtualType {

    /** The types by class. */
    private static final Map<EClass, VirtualType> BY_CLASS = new ConcurrentHashMap<EClass, VirtualType>();

    private VirtualType(EClass eClass) {
        super(eClass);
    }

    /**
     * @param eClass a virtual class
     * @return the virtual type of the class
     */
    public static VirtualType forEClass(EClass eClass) {
        // Later calls for the same class get the cached instance instead of a new one.
        VirtualType result = BY_CLASS.get(eClass);
        if (result == null) {
            result = new VirtualType(eClass);
            BY_CLASS.put(eClass, result);
        }
        return result;
    }

    public IVirtual createVirtual() {
        // The cast holds only if the instances of the class implement IVirtual; otherwise it
        // throws ClassCastException.
        return (IVirtual) EcoreUtil.create(getEClass());
    }
}
