/*
 * Picks a concrete query-by-blocks factory once, at class initialization, by loading
 * implementation classes by name from this class's own package, then forwards every exec call to
 * it. The JDBC4 implementation is tried first and the JDBC3 one only if that fails. If neither can
 * be loaded, created or cast, class initialization fails.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.ResultSet;

public class QueryByBlocksFactory {

    static final String DOT                                 = "."; //$NON-NLS-1$
    static final String JDBC4QUERYBYBLOCKS                  = "JDBC4QueryByBlocksFactory"; //$NON-NLS-1$
    static final String JDBC3QUERYBYBLOCKS                  = "JDBC3QueryByBlocksFactory"; //$NON-NLS-1$
    static final String UNABLE_TO_LOAD_IMPLEMENTATION_MSG   = Messages.getServerString("QueryByBlocksFactory.unableToLoad"); //$NON-NLS-1$

    public static ResultSet exec(Connection conn, String queryBeforeParamList, Object[] paramsBeforeParamList, Object[] params, String queryAfterParamList)
            throws InternalRepositoryException {
        ResultSet rs = factory.exec(conn, queryBeforeParamList, paramsBeforeParamList, params, queryAfterParamList);
        return rs;
    }

    /**
     * Any exception from loading the class, calling its public no-argument constructor or casting
     * the result moves on to the next name. Only the last failure is kept, as the cause of the
     * IllegalStateException.
     */
    private static IQueryByBlocksFactory createFactory() {
        Class                   thisClass   = QueryByBlocksFactory.class;
        ClassLoader             classLoader = thisClass.getClassLoader();
        Package                 pkg         = thisClass.getPackage();
        String                  pkgName     = pkg.getName();
        String[]                clsNames    = { JDBC4QUERYBYBLOCKS, JDBC3QUERYBYBLOCKS };
        Exception               lastEx      = null;

        for (String string : clsNames) {
            try {
                String              fullName    = pkgName + DOT + string;
                Class               cls         = classLoader.loadClass(fullName);
                Constructor         ctor        = cls.getConstructor();
                Object              o           = ctor.newInstance();
                IQueryByBlocksFactory f = (IQueryByBlocksFactory) o;

                return f;
            }
            catch (Exception e) {
                lastEx = e;
            }
        }

        throw new IllegalStateException(UNABLE_TO_LOAD_IMPLEMENTATION_MSG, lastEx);
    }

    /**
     * Static fields initialize in textual order, so UNABLE_TO_LOAD_IMPLEMENTATION_MSG is already
     * set when createFactory runs and possibly throws. An exception here surfaces as
     * ExceptionInInitializerError on first use of the class.
     */
    private static final IQueryByBlocksFactory factory = createFactory();
}
