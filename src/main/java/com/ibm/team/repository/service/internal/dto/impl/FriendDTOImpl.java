/*
 * Stores six attributes (title, root services URL, OAuth consumer key, internal, id, OAuth
 * consumer secret) as an EMF object, and records for each one whether it has been set. Each
 * attribute has a getter, a setter that marks it set, and an unset method that restores its
 * default and clears that mark. Setters and unset methods fire a change notification when
 * eNotificationRequired() is true. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION to get a local number from 1 to 6 and call those accessors; any other ID goes
 * to HelperImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class FriendDTOImpl extends HelperImpl implements FriendDTO {
    /**
     * Bit field shared by all attributes. Bits 2, 4, 8, 32, 64 and 128 record whether title,
     * rootServicesURL, oAuthConsumerKey, internal, id and oAuthConsumerSecret are set, and bit 16
     * holds the internal value itself. Example: after setTitle and setInternal(true), the field is
     * 2 | 16 | 32 = 50.
     */
    protected int ALL_FLAGS = 0;
    /**
     * The EDEFAULT constants are what the unset methods restore. Every string except id defaults
     * to null, so those getters return null until a set call.
     */
    protected static final String TITLE_EDEFAULT = null;
    protected String title = TITLE_EDEFAULT;
    protected static final int TITLE_ESETFLAG = 2;
    protected static final String ROOT_SERVICES_URL_EDEFAULT = null;
    protected String rootServicesURL = ROOT_SERVICES_URL_EDEFAULT;
    protected static final int ROOT_SERVICES_URL_ESETFLAG = 4;
    protected static final String OAUTH_CONSUMER_KEY_EDEFAULT = null;
    protected String oAuthConsumerKey = OAUTH_CONSUMER_KEY_EDEFAULT;
    protected static final int OAUTH_CONSUMER_KEY_ESETFLAG = 8;
    protected static final boolean INTERNAL_EDEFAULT = false;
    /**
     * Stores the boolean value of internal as a bit instead of a field. INTERNAL_ESETFLAG
     * separately records whether it was ever set.
     */
    protected static final int INTERNAL_EFLAG = 16;
    protected static final int INTERNAL_ESETFLAG = 32;
    protected static final String ID_EDEFAULT = ""; //$NON-NLS-1$
    protected String id = ID_EDEFAULT;
    protected static final int ID_ESETFLAG = 64;
    protected static final String OAUTH_CONSUMER_SECRET_EDEFAULT = null;
    protected String oAuthConsumerSecret = OAUTH_CONSUMER_SECRET_EDEFAULT;
    protected static final int OAUTH_CONSUMER_SECRET_ESETFLAG = 128;
    /**
     * Protected, so only code in this package or a subclass can create instances.
     */
    protected FriendDTOImpl()
    {
        super();
    }
    /**
     * Gives EMF's reflective code the metaclass of this object; the feature IDs used below are
     * numbered within that class.
     */
    protected EClass eStaticClass()
    {
        return DtoPackage.Literals.FRIEND_DTO;
    }
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String newTitle)
    {
        String oldTitle = title;
        title = newTitle;
        // Read before the bit is raised, so the notification's last argument is true only when
        // this call moved the attribute from unset to set.
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        // The notification object is built only when listeners need it. Its feature ID is the
        // local number plus EOFFSET_CORRECTION, the same numbering eGet accepts.
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
    }
    /**
     * Clears the set bit as well as the value, so isSetTitle becomes false even when the title had
     * been set to null, a case getTitle alone cannot tell apart.
     */
    public void unsetTitle()
    {
        String oldTitle = title;
        // Captured before the bit is cleared; the UNSET notification's last argument is true only
        // when the attribute really was set beforehand.
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }
    /**
     * Answers from the bit only: after setTitle(null) this still returns true.
     */
    public boolean isSetTitle()
    {
        return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
    }
    public String getRootServicesURL()
    {
        return rootServicesURL;
    }
    /**
     * Same pattern as setTitle, with local feature 2. There is no equality check, so setting the
     * current value again still raises the set bit and still notifies.
     */
    public void setRootServicesURL(String newRootServicesURL)
    {
        String oldRootServicesURL = rootServicesURL;
        rootServicesURL = newRootServicesURL;
        boolean oldRootServicesURLESet = (ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) != 0;
        ALL_FLAGS |= ROOT_SERVICES_URL_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldRootServicesURL, rootServicesURL, !oldRootServicesURLESet));
    }
    public void unsetRootServicesURL()
    {
        String oldRootServicesURL = rootServicesURL;
        boolean oldRootServicesURLESet = (ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) != 0;
        rootServicesURL = ROOT_SERVICES_URL_EDEFAULT;
        ALL_FLAGS &= ~ROOT_SERVICES_URL_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldRootServicesURL, ROOT_SERVICES_URL_EDEFAULT, oldRootServicesURLESet));
    }
    public boolean isSetRootServicesURL()
    {
        return (ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) != 0;
    }
    public String getOAuthConsumerKey()
    {
        return oAuthConsumerKey;
    }
    public void setOAuthConsumerKey(String newOAuthConsumerKey)
    {
        String oldOAuthConsumerKey = oAuthConsumerKey;
        oAuthConsumerKey = newOAuthConsumerKey;
        boolean oldOAuthConsumerKeyESet = (ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) != 0;
        ALL_FLAGS |= OAUTH_CONSUMER_KEY_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldOAuthConsumerKey, oAuthConsumerKey, !oldOAuthConsumerKeyESet));
    }
    public void unsetOAuthConsumerKey()
    {
        String oldOAuthConsumerKey = oAuthConsumerKey;
        boolean oldOAuthConsumerKeyESet = (ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) != 0;
        oAuthConsumerKey = OAUTH_CONSUMER_KEY_EDEFAULT;
        ALL_FLAGS &= ~OAUTH_CONSUMER_KEY_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldOAuthConsumerKey, OAUTH_CONSUMER_KEY_EDEFAULT, oldOAuthConsumerKeyESet));
    }
    public boolean isSetOAuthConsumerKey()
    {
        return (ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) != 0;
    }
    public boolean isInternal()
    {
        return (ALL_FLAGS & INTERNAL_EFLAG) != 0;
    }
    /**
     * The value goes into INTERNAL_EFLAG and the set mark into INTERNAL_ESETFLAG, both inside
     * ALL_FLAGS.
     */
    public void setInternal(boolean newInternal)
    {
        // The old value comes from the bit before the next line changes it; the boolean form of
        // ENotificationImpl then carries the old and new values.
        boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
        if(newInternal) ALL_FLAGS |= INTERNAL_EFLAG;else ALL_FLAGS &= ~INTERNAL_EFLAG;
        boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
        ALL_FLAGS |= INTERNAL_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldInternal, newInternal, !oldInternalESet));
    }
    /**
     * Clears both the value bit and the set bit, so isInternal then returns false, which equals
     * INTERNAL_EDEFAULT, and isSetInternal returns false.
     */
    public void unsetInternal()
    {
        boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
        boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~INTERNAL_EFLAG;
        ALL_FLAGS &= ~INTERNAL_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldInternal, INTERNAL_EDEFAULT, oldInternalESet));
    }
    public boolean isSetInternal()
    {
        return (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
    }
    public String getId()
    {
        return id;
    }
    public void setId(String newId)
    {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
    }
    /**
     * Resets id to ID_EDEFAULT and clears ID_ESETFLAG, so getId then returns the default rather
     * than the previous value.
     */
    public void unsetId()
    {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
    }
    public boolean isSetId()
    {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }
    public String getOAuthConsumerSecret()
    {
        return oAuthConsumerSecret;
    }
    public void setOAuthConsumerSecret(String newOAuthConsumerSecret)
    {
        String oldOAuthConsumerSecret = oAuthConsumerSecret;
        oAuthConsumerSecret = newOAuthConsumerSecret;
        boolean oldOAuthConsumerSecretESet = (ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) != 0;
        ALL_FLAGS |= OAUTH_CONSUMER_SECRET_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldOAuthConsumerSecret, oAuthConsumerSecret, !oldOAuthConsumerSecretESet));
    }
    /**
     * Local feature 6 is the last case in each switch below. A new attribute needs a new flag bit,
     * accessors, and a case in every switch and in toString.
     */
    public void unsetOAuthConsumerSecret()
    {
        String oldOAuthConsumerSecret = oAuthConsumerSecret;
        boolean oldOAuthConsumerSecretESet = (ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) != 0;
        oAuthConsumerSecret = OAUTH_CONSUMER_SECRET_EDEFAULT;
        ALL_FLAGS &= ~OAUTH_CONSUMER_SECRET_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldOAuthConsumerSecret, OAUTH_CONSUMER_SECRET_EDEFAULT, oldOAuthConsumerSecretESet));
    }
    public boolean isSetOAuthConsumerSecret()
    {
        return (ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) != 0;
    }
    /**
     * Reflective read. Example: if the class numbers title as feature 3, EOFFSET_CORRECTION is 2,
     * so featureID 6 becomes local 4 and returns internal boxed as a Boolean. The resolve and
     * coreType arguments matter only for IDs passed on to HelperImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch(featureID-EOFFSET_CORRECTION)
        {
            case 1: return getTitle();
            case 2: return getRootServicesURL();
            case 3: return getOAuthConsumerKey();
            case 4: return isInternal() ? Boolean.TRUE : Boolean.FALSE;
            case 5: return getId();
            case 6: return getOAuthConsumerSecret();
        }
        return super.eGet(featureID, resolve, coreType);
    }
    /**
     * Reflective write. newValue is cast before the setter runs, so it must be a String for local
     * features 1, 2, 3, 5 and 6 and a Boolean for 4. The setter then marks the attribute set and
     * notifies as a direct call would.
     */
    public void eSet(int featureID, Object newValue)
    {
        switch(featureID-EOFFSET_CORRECTION)
        {
            case 1:
                setTitle((String)newValue);
                return;
            case 2:
                setRootServicesURL((String)newValue);
                return;
            case 3:
                setOAuthConsumerKey((String)newValue);
                return;
            case 4:
                setInternal(((Boolean)newValue).booleanValue());
                return;
            case 5:
                setId((String)newValue);
                return;
            case 6:
                setOAuthConsumerSecret((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }
    /**
     * Calls the matching unset method, so a reflective unset restores the default and notifies
     * just like a direct call.
     */
    public void eUnset(int featureID)
    {
        switch(featureID-EOFFSET_CORRECTION)
        {
            case 1:
                unsetTitle();
                return;
            case 2:
                unsetRootServicesURL();
                return;
            case 3:
                unsetOAuthConsumerKey();
                return;
            case 4:
                unsetInternal();
                return;
            case 5:
                unsetId();
                return;
            case 6:
                unsetOAuthConsumerSecret();
                return;
        }
        super.eUnset(featureID);
    }
    /**
     * Reports the set bits only, not whether the value differs from its default.
     */
    public boolean eIsSet(int featureID)
    {
        switch(featureID-EOFFSET_CORRECTION)
        {
            case 1:
                return isSetTitle();
            case 2:
                return isSetRootServicesURL();
            case 3:
                return isSetOAuthConsumerKey();
            case 4:
                return isSetInternal();
            case 5:
                return isSetId();
            case 6:
                return isSetOAuthConsumerSecret();
        }
        return super.eIsSet(featureID);
    }
    /**
     * Translates a feature ID seen through FriendDTO into this class's ID. For local 1 to 6 it
     * returns the same ID; any other ID returns -1. Other base classes are handed to HelperImpl.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        if(baseClass == FriendDTO.class)
        {
            switch(baseFeatureID-EOFFSET_CORRECTION)
            {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                case 4: return 4 + EOFFSET_CORRECTION;
                case 5: return 5 + EOFFSET_CORRECTION;
                case 6: return 6 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }
    /**
     * Appends each attribute after HelperImpl's text, writing <unset> when its set bit is clear.
     * An attribute explicitly set to null prints as null, while one never set prints as <unset>.
     */
    public String toString()
    {
        // A proxy shows only HelperImpl's text, without attribute values.
        if(eIsProxy())return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: "); //$NON-NLS-1$
        if((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", rootServicesURL: "); //$NON-NLS-1$
        if((ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) != 0) result.append(rootServicesURL); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", oAuthConsumerKey: "); //$NON-NLS-1$
        if((ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) != 0) result.append(oAuthConsumerKey); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", internal: "); //$NON-NLS-1$
        // internal prints as true or false from its value bit, but only when its set bit is on.
        if((ALL_FLAGS & INTERNAL_ESETFLAG) != 0) result.append((ALL_FLAGS & INTERNAL_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", id: "); //$NON-NLS-1$
        if((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", oAuthConsumerSecret: "); //$NON-NLS-1$
        if((ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) != 0) result.append(oAuthConsumerSecret); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }
    // Shift between the class's feature IDs and the local numbering 1..6 used above
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.FRIEND_DTO.getFeatureID(DtoPackage.Literals.FRIEND_DTO__TITLE) - 1;
}
