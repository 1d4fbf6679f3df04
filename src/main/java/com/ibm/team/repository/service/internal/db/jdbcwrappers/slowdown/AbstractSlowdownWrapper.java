package com.ibm.team.repository.service.internal.db.jdbcwrappers.slowdown;

/**
 * Base of the slowdown wrappers: each delay hook sleeps for the time its connection wrapper was
 * configured with, so that a test can make the database look slow.
 */
abstract class AbstractSlowdownWrapper {

    /**
     * Delays are not copied here; every hook asks the connection wrapper at call time, so existing
     * wrappers follow whatever delays it reports at that moment.
     */
    private final ConnectionSlowdownWrapper connectionWrapper;

    /**
     * @param connectionWrapper the connection wrapper whose delays apply
     */
    AbstractSlowdownWrapper(ConnectionSlowdownWrapper connectionWrapper) {
        this.connectionWrapper = connectionWrapper;
    }

    /**
     * @return the connection wrapper this wrapper belongs to
     */
    protected ConnectionSlowdownWrapper getConnectionWrapper() {
        return connectionWrapper;
    }

    /** Waits before an insert, update, delete or other statement runs. */
    protected void slowdownStatementExecution() {
        // All three hooks share ConnectionSlowdownWrapper.sleep, so the handling of any delay
        // value lives there.
        ConnectionSlowdownWrapper.sleep(connectionWrapper.getStatementDelay());
    }

    /** Waits before a query runs. */
    protected void slowdownQueryExecution() {
        ConnectionSlowdownWrapper.sleep(connectionWrapper.getQueryDelay());
    }

    /** Waits before a result set cursor moves. */
    protected void slowdownCursorMovement() {
        ConnectionSlowdownWrapper.sleep(connectionWrapper.getCursorDelay());
    }
}
