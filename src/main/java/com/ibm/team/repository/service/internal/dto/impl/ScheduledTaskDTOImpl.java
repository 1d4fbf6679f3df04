package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scheduled Task DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getTaskId <em>Task Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getStackTrace <em>Stack Trace</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getFixedDelay <em>Fixed Delay</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getRunAsUserId <em>Run As User Id</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ScheduledTaskDTOImpl extends EObjectImpl implements ScheduledTaskDTO {
    /**
     * Bit flags recording which attributes have been explicitly set.
     * @generated
     */
	protected int ALL_FLAGS = 0;
	protected static final String TASK_ID_EDEFAULT = null;
    protected String taskId = TASK_ID_EDEFAULT;
	protected static final int TASK_ID_ESETFLAG = 1 << 0;
    /**
     * The default value of the '{@link #getState() <em>State</em>}' attribute.
     * @see #getState()
     * @generated
     * @ordered
     */
	protected static final TaskStates STATE_EDEFAULT = TaskStates.CREATED_LITERAL;
    /**
     * The cached value of the '{@link #getState() <em>State</em>}' attribute.
     * @see #getState()
     * @generated
     * @ordered
     */
	protected TaskStates state = STATE_EDEFAULT;
	protected static final int STATE_ESETFLAG = 1 << 1;
    /**
     * The default value of the '{@link #getStackTrace() <em>Stack Trace</em>}' attribute.
     * @see #getStackTrace()
     * @generated
     * @ordered
     */
	protected static final String STACK_TRACE_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getStackTrace() <em>Stack Trace</em>}' attribute.
     * @see #getStackTrace()
     * @generated
     * @ordered
     */
	protected String stackTrace = STACK_TRACE_EDEFAULT;
	protected static final int STACK_TRACE_ESETFLAG = 1 << 2;
    /**
     * The default value of the '{@link #getFixedDelay() <em>Fixed Delay</em>}' attribute.
     * @see #getFixedDelay()
     * @generated
     * @ordered
     */
	protected static final long FIXED_DELAY_EDEFAULT = 0L;
    /**
     * The cached value of the '{@link #getFixedDelay() <em>Fixed Delay</em>}' attribute.
     * @see #getFixedDelay()
     * @generated
     * @ordered
     */
	protected long fixedDelay = FIXED_DELAY_EDEFAULT;
	protected static final int FIXED_DELAY_ESETFLAG = 1 << 3;
    /**
     * The default value of the '{@link #getRunAsUserId() <em>Run As User Id</em>}' attribute.
     * @see #getRunAsUserId()
     * @generated
     * @ordered
     */
	protected static final String RUN_AS_USER_ID_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getRunAsUserId() <em>Run As User Id</em>}' attribute.
     * @see #getRunAsUserId()
     * @generated
     * @ordered
     */
	protected String runAsUserId = RUN_AS_USER_ID_EDEFAULT;
	protected static final int RUN_AS_USER_ID_ESETFLAG = 1 << 4;

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	protected ScheduledTaskDTOImpl() {
        super();
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	@Override
	protected EClass eStaticClass() {
        return DtoPackage.Literals.SCHEDULED_TASK_DTO;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public String getTaskId() {
        return taskId;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void setTaskId(String newTaskId) {
        String oldTaskId = taskId;
        taskId = newTaskId;
        boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
        ALL_FLAGS |= TASK_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SCHEDULED_TASK_DTO__TASK_ID, oldTaskId, taskId, !oldTaskIdESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void unsetTaskId() {
        String oldTaskId = taskId;
        boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
        taskId = TASK_ID_EDEFAULT;
        ALL_FLAGS &= ~TASK_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SCHEDULED_TASK_DTO__TASK_ID, oldTaskId, TASK_ID_EDEFAULT, oldTaskIdESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public boolean isSetTaskId() {
        return (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public TaskStates getState() {
        return state;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void setState(TaskStates newState) {
        TaskStates oldState = state;
        state = newState == null ? STATE_EDEFAULT : newState;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SCHEDULED_TASK_DTO__STATE, oldState, state, !oldStateESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void unsetState() {
        TaskStates oldState = state;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        state = STATE_EDEFAULT;
        ALL_FLAGS &= ~STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SCHEDULED_TASK_DTO__STATE, oldState, STATE_EDEFAULT, oldStateESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public boolean isSetState() {
        return (ALL_FLAGS & STATE_ESETFLAG) != 0;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public String getStackTrace() {
        return stackTrace;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void setStackTrace(String newStackTrace) {
        String oldStackTrace = stackTrace;
        stackTrace = newStackTrace;
        boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
        ALL_FLAGS |= STACK_TRACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SCHEDULED_TASK_DTO__STACK_TRACE, oldStackTrace, stackTrace, !oldStackTraceESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void unsetStackTrace() {
        String oldStackTrace = stackTrace;
        boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
        stackTrace = STACK_TRACE_EDEFAULT;
        ALL_FLAGS &= ~STACK_TRACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SCHEDULED_TASK_DTO__STACK_TRACE, oldStackTrace, STACK_TRACE_EDEFAULT, oldStackTraceESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public boolean isSetStackTrace() {
        return (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public long getFixedDelay() {
        return fixedDelay;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void setFixedDelay(long newFixedDelay) {
        long oldFixedDelay = fixedDelay;
        fixedDelay = newFixedDelay;
        boolean oldFixedDelayESet = (ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0;
        ALL_FLAGS |= FIXED_DELAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SCHEDULED_TASK_DTO__FIXED_DELAY, oldFixedDelay, fixedDelay, !oldFixedDelayESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void unsetFixedDelay() {
        long oldFixedDelay = fixedDelay;
        boolean oldFixedDelayESet = (ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0;
        fixedDelay = FIXED_DELAY_EDEFAULT;
        ALL_FLAGS &= ~FIXED_DELAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SCHEDULED_TASK_DTO__FIXED_DELAY, oldFixedDelay, FIXED_DELAY_EDEFAULT, oldFixedDelayESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public boolean isSetFixedDelay() {
        return (ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public String getRunAsUserId() {
        return runAsUserId;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void setRunAsUserId(String newRunAsUserId) {
        String oldRunAsUserId = runAsUserId;
        runAsUserId = newRunAsUserId;
        boolean oldRunAsUserIdESet = (ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= RUN_AS_USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SCHEDULED_TASK_DTO__RUN_AS_USER_ID, oldRunAsUserId, runAsUserId, !oldRunAsUserIdESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public void unsetRunAsUserId() {
        String oldRunAsUserId = runAsUserId;
        boolean oldRunAsUserIdESet = (ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0;
        runAsUserId = RUN_AS_USER_ID_EDEFAULT;
        ALL_FLAGS &= ~RUN_AS_USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SCHEDULED_TASK_DTO__RUN_AS_USER_ID, oldRunAsUserId, RUN_AS_USER_ID_EDEFAULT, oldRunAsUserIdESet));
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	public boolean isSetRunAsUserId() {
        return (ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0;
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case DtoPackage.SCHEDULED_TASK_DTO__TASK_ID:
                return getTaskId();
            case DtoPackage.SCHEDULED_TASK_DTO__STATE:
                return getState();
            case DtoPackage.SCHEDULED_TASK_DTO__STACK_TRACE:
                return getStackTrace();
            case DtoPackage.SCHEDULED_TASK_DTO__FIXED_DELAY:
                return new Long(getFixedDelay());
            case DtoPackage.SCHEDULED_TASK_DTO__RUN_AS_USER_ID:
                return getRunAsUserId();
        }
        return super.eGet(featureID, resolve, coreType);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	@Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case DtoPackage.SCHEDULED_TASK_DTO__TASK_ID:
                setTaskId((String)newValue);
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__STATE:
                setState((TaskStates)newValue);
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__STACK_TRACE:
                setStackTrace((String)newValue);
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__FIXED_DELAY:
                setFixedDelay(((Long)newValue).longValue());
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__RUN_AS_USER_ID:
                setRunAsUserId((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	@Override
	public void eUnset(int featureID) {
        switch (featureID) {
            case DtoPackage.SCHEDULED_TASK_DTO__TASK_ID:
                unsetTaskId();
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__STATE:
                unsetState();
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__STACK_TRACE:
                unsetStackTrace();
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__FIXED_DELAY:
                unsetFixedDelay();
                return;
            case DtoPackage.SCHEDULED_TASK_DTO__RUN_AS_USER_ID:
                unsetRunAsUserId();
                return;
        }
        super.eUnset(featureID);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	@Override
	public boolean eIsSet(int featureID) {
        switch (featureID) {
            case DtoPackage.SCHEDULED_TASK_DTO__TASK_ID:
                return isSetTaskId();
            case DtoPackage.SCHEDULED_TASK_DTO__STATE:
                return isSetState();
            case DtoPackage.SCHEDULED_TASK_DTO__STACK_TRACE:
                return isSetStackTrace();
            case DtoPackage.SCHEDULED_TASK_DTO__FIXED_DELAY:
                return isSetFixedDelay();
            case DtoPackage.SCHEDULED_TASK_DTO__RUN_AS_USER_ID:
                return isSetRunAsUserId();
        }
        return super.eIsSet(featureID);
    }

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     */
	@Override
	public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (TaskId: ");
        if ((ALL_FLAGS & TASK_ID_ESETFLAG) != 0) result.append(taskId); else result.append("<unset>");
        result.append(", State: ");
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
        result.append(", StackTrace: ");
        if ((ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0) result.append(stackTrace); else result.append("<unset>");
        result.append(", FixedDelay: ");
        if ((ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0) result.append(fixedDelay); else result.append("<unset>");
        result.append(", RunAsUserId: ");
        if ((ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0) result.append(runAsUserId); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ScheduledTaskDTOImpl
