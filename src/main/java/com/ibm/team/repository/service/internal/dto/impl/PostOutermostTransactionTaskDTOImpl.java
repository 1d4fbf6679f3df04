package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Post Outermost Transaction Task DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PostOutermostTransactionTaskDTOImpl#getTaskId <em>Task Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PostOutermostTransactionTaskDTOImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PostOutermostTransactionTaskDTOImpl#getStackTrace <em>Stack Trace</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PostOutermostTransactionTaskDTOImpl extends EObjectImpl implements PostOutermostTransactionTaskDTO {
  /**
   * The default value of the '{@link #getTaskId() <em>Task Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getTaskId()
   * @generated
   * @ordered
   */
  protected static final String TASK_ID_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getTaskId() <em>Task Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getTaskId()
   * @generated
   * @ordered
   */
  protected String taskId = TASK_ID_EDEFAULT;

  /**
   * The flag representing whether the Task Id attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int TASK_ID_ESETFLAG = 0x1;

  /**
   * The default value of the '{@link #getState() <em>State</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getState()
   * @generated
   * @ordered
   */
  protected static final TaskStates STATE_EDEFAULT = TaskStates.CREATED_LITERAL;

  /**
   * The cached value of the '{@link #getState() <em>State</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getState()
   * @generated
   * @ordered
   */
  protected TaskStates state = STATE_EDEFAULT;

  /**
   * The flag representing whether the State attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int STATE_ESETFLAG = 0x2;

  /**
   * The default value of the '{@link #getStackTrace() <em>Stack Trace</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getStackTrace()
   * @generated
   * @ordered
   */
  protected static final String STACK_TRACE_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getStackTrace() <em>Stack Trace</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getStackTrace()
   * @generated
   * @ordered
   */
  protected String stackTrace = STACK_TRACE_EDEFAULT;

  /**
   * The flag representing whether the Stack Trace attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int STACK_TRACE_ESETFLAG = 0x4;

  // Bit set holding the set states of the attributes.
  protected int     ALL_FLAGS      = 0;

  protected PostOutermostTransactionTaskDTOImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return DtoPackage.Literals.POST_OUTERMOST_TRANSACTION_TASK_DTO;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String newTaskId) {
    String oldTaskId = taskId;
    taskId = newTaskId;
    boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
    ALL_FLAGS |= TASK_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTaskId, taskId, !oldTaskIdESet));
  }

  public void unsetTaskId() {
    String oldTaskId = taskId;
    boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
    taskId = TASK_ID_EDEFAULT;
    ALL_FLAGS &= ~TASK_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTaskId, TASK_ID_EDEFAULT, oldTaskIdESet));
  }

  public boolean isSetTaskId() {
    return (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
  }

  public TaskStates getState() {
    return state;
  }

  public void setState(TaskStates newState) {
    TaskStates oldState = state;
    state = newState == null ? STATE_EDEFAULT : newState;
    boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
    ALL_FLAGS |= STATE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldState, state, !oldStateESet));
  }

  public void unsetState() {
    TaskStates oldState = state;
    boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
    state = STATE_EDEFAULT;
    ALL_FLAGS &= ~STATE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldState, STATE_EDEFAULT, oldStateESet));
  }

  public boolean isSetState() {
    return (ALL_FLAGS & STATE_ESETFLAG) != 0;
  }

  public String getStackTrace() {
    return stackTrace;
  }

  public void setStackTrace(String newStackTrace) {
    String oldStackTrace = stackTrace;
    stackTrace = newStackTrace;
    boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
    ALL_FLAGS |= STACK_TRACE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldStackTrace, stackTrace, !oldStackTraceESet));
  }

  public void unsetStackTrace() {
    String oldStackTrace = stackTrace;
    boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
    stackTrace = STACK_TRACE_EDEFAULT;
    ALL_FLAGS &= ~STACK_TRACE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldStackTrace, STACK_TRACE_EDEFAULT, oldStackTraceESet));
  }

  public boolean isSetStackTrace() {
    return (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case 0:
        return getTaskId();
      case 1:
        return getState();
      case 2:
        return getStackTrace();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case 0:
        setTaskId((String)newValue);
        return;
      case 1:
        setState((TaskStates)newValue);
        return;
      case 2:
        setStackTrace((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch (featureID) {
      case 0:
        unsetTaskId();
        return;
      case 1:
        unsetState();
        return;
      case 2:
        unsetStackTrace();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID) {
      case 0:
        return isSetTaskId();
      case 1:
        return isSetState();
      case 2:
        return isSetStackTrace();
    }
    return super.eIsSet(featureID);
  }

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
    result.append(')');
    return result.toString();
  }

} //PostOutermostTransactionTaskDTOImpl
