package com.ibm.team.links.common.registry;

/**
 * A registered link type.
 */
public interface ILinkType {

    /**
     * @return the id of the link type
     */
    String getLinkTypeId();

    /**
     * @return the id of the component that defines the link type, or null
     */
    String getComponentId();

    /**
     * @return true if only the defining component may save or delete links of this type
     */
    boolean isConstrained();

    /**
     * @return the id of the source end point
     */
    String getSourceEndPointId();

    /**
     * @return the id of the target end point
     */
    String getTargetEndPointId();
}
