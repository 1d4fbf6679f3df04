/*
 * Holds the paging state of the abstract QueryPage class: how many results this page carries, how
 * many the whole query has, where this page starts, and a token for later pages. The class is
 * abstract, so every instance is of a concrete subclass such as those the package declares for
 * item, text and data pages. It stores the three ints and the UUID, derives the next start
 * position and whether more results remain, and maps the four features onto the reflective eGet,
 * eSet, eIsSet and eUnset hooks.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.QueryPage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>QueryPage</em>: one page of query results.
 */
public abstract class QueryPageImpl extends ModelObjectImpl implements QueryPage {

    /**
     * Looked up by name; the four feature names must match those declared for QueryPage in
     * RepositoryPackageImpl.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("QueryPage"); //$NON-NLS-1$
    private static final EStructuralFeature SIZE = RepositoryPackageImpl.feature(ECLASS, "size"); //$NON-NLS-1$
    private static final EStructuralFeature RESULT_SIZE = RepositoryPackageImpl.feature(ECLASS, "resultSize"); //$NON-NLS-1$
    private static final EStructuralFeature START_POSITION = RepositoryPackageImpl.feature(ECLASS, "startPosition"); //$NON-NLS-1$
    private static final EStructuralFeature TOKEN = RepositoryPackageImpl.feature(ECLASS, "token"); //$NON-NLS-1$

    /** Holds the number of results on this page. */
    protected int size;

    /** Holds the number of results of the whole query. */
    protected int resultSize;

    /** Holds the position of the first result of this page. */
    protected int startPosition;

    /** Holds the token to fetch further pages. */
    protected UUID token;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected QueryPageImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public int getSize() { return size; }

    public void setSize(int value) {
        checkMutable();
        // The ints are boxed for changed; the old size is boxed before the assignment in the third
        // argument runs.
        changed(SIZE, Integer.valueOf(size), Integer.valueOf(size = value));
    }

    public int getResultSize() { return resultSize; }

    public void setResultSize(int value) {
        checkMutable();
        changed(RESULT_SIZE, Integer.valueOf(resultSize), Integer.valueOf(resultSize = value));
    }

    public int getStartPosition() { return startPosition; }

    public void setStartPosition(int value) {
        checkMutable();
        changed(START_POSITION, Integer.valueOf(startPosition), Integer.valueOf(startPosition = value));
    }

    public UUID getToken() { return token; }

    public void setToken(UUID value) {
        checkMutable();
        changed(TOKEN, token, token = value);
    }

    public int getNextStartPosition() {
        // Example: a page starting at 50 and holding 25 results gives 75 as the start of the next
        // page.
        return getStartPosition() + getSize();
    }

    public boolean hasNext() {
        // Example: with 100 results overall, a page at 50 of size 25 gives 75 < 100, so true; the
        // page at 75 of size 25 gives 100 < 100, so false. An empty query with all fields 0 also
        // gives false.
        return getNextStartPosition() < getResultSize();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == SIZE) return Integer.valueOf(getSize());
        if (feature == RESULT_SIZE) return Integer.valueOf(getResultSize());
        if (feature == START_POSITION) return Integer.valueOf(getStartPosition());
        if (feature == TOKEN) return getToken();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // newValue must be a non-null Integer, since unboxing null throws NullPointerException.
        if (feature == SIZE) { setSize(((Integer) newValue).intValue()); return; }
        if (feature == RESULT_SIZE) { setResultSize(((Integer) newValue).intValue()); return; }
        if (feature == START_POSITION) { setStartPosition(((Integer) newValue).intValue()); return; }
        if (feature == TOKEN) { setToken((UUID) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // The ints count as set only when non-zero, so a page that really starts at 0 reports that
        // feature as unset, the same as after eUnset.
        if (feature == SIZE) return size != 0;
        if (feature == RESULT_SIZE) return resultSize != 0;
        if (feature == START_POSITION) return startPosition != 0;
        if (feature == TOKEN) return token != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == SIZE) { setSize(0); return; }
        if (feature == RESULT_SIZE) { setResultSize(0); return; }
        if (feature == START_POSITION) { setStartPosition(0); return; }
        if (feature == TOKEN) { setToken(null); return; }
        super.eUnset(featureID);
    }
}
