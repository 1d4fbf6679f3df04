package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Wrapped Element</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.blackboard.impl.WrappedElementImpl#getUnknownProperties <em>Unknown Properties</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.blackboard.impl.WrappedElementImpl#getElement <em>Element</em>}</li>
 * </ul>
 *
 * @generated
 */
public class WrappedElementImpl extends EObjectImpl implements WrappedElement {
	/**
	 * a key used to lookup a message from the global properties file
	 */
	private final static String NLS_ITEM_NOT_PRESENT_IN_WRAPPED_ELEMENT =
		"WrappedElementImpl.ItemNotPresentInWrappedElement"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getUnknownProperties() <em>Unknown Properties</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUnknownProperties()
	 * @generated
	 * @ordered
	 */
	protected UnknownProperties unknownProperties;

	/**
	 * The cached value of the '{@link #getElement() <em>Element</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getElement()
	 * @generated
	 * @ordered
	 */
	protected EObject element;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected WrappedElementImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.WRAPPED_ELEMENT;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public UnknownProperties getUnknownProperties() {
		return unknownProperties;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetUnknownProperties(UnknownProperties newUnknownProperties, NotificationChain msgs) {
		UnknownProperties oldUnknownProperties = unknownProperties;
		unknownProperties = newUnknownProperties;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES, oldUnknownProperties, newUnknownProperties);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setUnknownProperties(UnknownProperties newUnknownProperties) {
		if (newUnknownProperties != unknownProperties) {
			NotificationChain msgs = null;
			if (unknownProperties != null)
				msgs = ((InternalEObject)unknownProperties).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES, null, msgs);
			if (newUnknownProperties != null)
				msgs = ((InternalEObject)newUnknownProperties).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES, null, msgs);
			msgs = basicSetUnknownProperties(newUnknownProperties, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES, newUnknownProperties, newUnknownProperties));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setUnknownProperties(IUnknownProperties unknownProperties) {
		setUnknownProperties((UnknownProperties) unknownProperties);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject getElement() {
		if (element != null && element.eIsProxy()) {
			InternalEObject oldElement = (InternalEObject)element;
			element = (EObject)eResolveProxy(oldElement);
			if (element != oldElement) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, BlackboardPackage.WRAPPED_ELEMENT__ELEMENT, oldElement, element));
			}
		}
		return element;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject basicGetElement() {
		return element;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setElement(EObject newElement) {
		EObject oldElement = element;
		element = newElement;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BlackboardPackage.WRAPPED_ELEMENT__ELEMENT, oldElement, element));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setReferencedItem(IItemHandle item) {
		setElement((EObject) item);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setHelper(IHelper helper) {
		setElement((EObject) helper);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IItemHandle getReferencedItem() {
		final EObject eObject = getElement();
		if (eObject instanceof IItemHandle) {
			return (IItemHandle) eObject;
		}
		throw new RuntimeException(Messages.getServerString(NLS_ITEM_NOT_PRESENT_IN_WRAPPED_ELEMENT));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IHelper getHelper() {
		final EObject eObject = getElement();
		if (eObject instanceof IHelper) {
			return (IHelper) eObject;
		}
		throw new RuntimeException(Messages.getServerString(NLS_ITEM_NOT_PRESENT_IN_WRAPPED_ELEMENT));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES:
				return basicSetUnknownProperties(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES:
				return getUnknownProperties();
			case BlackboardPackage.WRAPPED_ELEMENT__ELEMENT:
				if (resolve) return getElement();
				return basicGetElement();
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
			case BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES:
				setUnknownProperties((UnknownProperties)newValue);
				return;
			case BlackboardPackage.WRAPPED_ELEMENT__ELEMENT:
				setElement((EObject)newValue);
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
			case BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES:
				setUnknownProperties((UnknownProperties)null);
				return;
			case BlackboardPackage.WRAPPED_ELEMENT__ELEMENT:
				setElement((EObject)null);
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
			case BlackboardPackage.WRAPPED_ELEMENT__UNKNOWN_PROPERTIES:
				return unknownProperties != null;
			case BlackboardPackage.WRAPPED_ELEMENT__ELEMENT:
				return element != null;
		}
		return super.eIsSet(featureID);
	}

} //WrappedElementImpl
