/*
 * Creates instances of the repository model classes and converts the package's own data types to
 * and from strings. Generic creation goes through create(EClass), which accepts only classes of
 * this factory's package and picks the implementation by class name; the typed createX methods
 * build implementations directly. createFromString and convertToString handle UUID, Timestamp and
 * OAuthSecretType as matched pairs and hand every other data type to EFactoryImpl. init reuses the
 * factory already registered for the package's namespace URI when there is one.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.BaselineComparison;
import com.ibm.team.repository.common.model.BaselineMember;
import com.ibm.team.repository.common.model.BaselineMemberComparison;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.LicenseLeaseDTO;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.TextQueryPage;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The implementation of the repository factory.
 */
public class RepositoryFactoryImpl extends EFactoryImpl implements RepositoryFactory {

    /**
     * Returns the registered factory of the package, or a new one.
     *
     * @return the factory
     */
    public static RepositoryFactory init() {
        // Only a registered factory that implements RepositoryFactory is reused; when nothing is
        // registered, getEFactory returns null, instanceof is false and a new factory is made.
        Object factory = EPackage.Registry.INSTANCE.getEFactory(RepositoryPackage.eNS_URI);
        if (factory instanceof RepositoryFactory) {
            return (RepositoryFactory) factory;
        }
        // The fallback instance is not put into the registry here, so each call that reaches this
        // line returns a distinct factory.
        return new RepositoryFactoryImpl();
    }

    /**
     * Creates the factory; use {@link RepositoryFactory#eINSTANCE}.
     */
    public RepositoryFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // The package check is by identity with getEPackage(), so a class from another package is
        // rejected even if its name matches a case below.
        if (eClass.getEPackage() == getEPackage()) {
            // Names must match the cls calls in RepositoryPackageImpl.createPackageContents; the
            // abstract classes there, such as Item, ItemHandle, Helper, Virtual and QueryPage,
            // have no case and fall through to the exception.
            switch (eClass.getName()) {
        case "ContributorHandle": //$NON-NLS-1$
            return new ContributorHandleImpl();
        case "Contributor": //$NON-NLS-1$
            return new ContributorImpl();
        case "ContributorDetailsHandle": //$NON-NLS-1$
            return new ContributorDetailsHandleImpl();
        case "ContributorDetails": //$NON-NLS-1$
            return new ContributorDetailsImpl();
        case "RepositoryRootHandle": //$NON-NLS-1$
            return new RepositoryRootHandleImpl();
        case "RepositoryRoot": //$NON-NLS-1$
            return new RepositoryRootImpl();
        case "ChangeEventHandle": //$NON-NLS-1$
            return new ChangeEventHandleImpl();
        case "ChangeEvent": //$NON-NLS-1$
            return new ChangeEventImpl();
        case "AuditableBaselineHandle": //$NON-NLS-1$
            return new AuditableBaselineHandleImpl();
        case "AuditableBaseline": //$NON-NLS-1$
            return new AuditableBaselineImpl();
        case "ServerVersionRecordHandle": //$NON-NLS-1$
            return new ServerVersionRecordHandleImpl();
        case "ServerVersionRecord": //$NON-NLS-1$
            return new ServerVersionRecordImpl();
        case "OAuthConsumerRegistrationHandle": //$NON-NLS-1$
            return new OAuthConsumerRegistrationHandleImpl();
        case "OAuthConsumerRegistration": //$NON-NLS-1$
            return new OAuthConsumerRegistrationImpl();
        case "LicenseKeyHandle": //$NON-NLS-1$
            return new LicenseKeyHandleImpl();
        case "LicenseKey": //$NON-NLS-1$
            return new LicenseKeyImpl();
        case "LicenseTypeHandle": //$NON-NLS-1$
            return new LicenseTypeHandleImpl();
        case "LicenseType": //$NON-NLS-1$
            return new LicenseTypeImpl();
        case "LicenseAssignmentHandle": //$NON-NLS-1$
            return new LicenseAssignmentHandleImpl();
        case "LicenseAssignment": //$NON-NLS-1$
            return new LicenseAssignmentImpl();
        case "Content": //$NON-NLS-1$
            return new ContentImpl();
        case "BaselineMember": //$NON-NLS-1$
            return new BaselineMemberImpl();
        case "LicenseTypeDTO": //$NON-NLS-1$
            return new LicenseTypeDTOImpl();
        case "ContributorLicenseTypeDTO": //$NON-NLS-1$
            return new ContributorLicenseTypeDTOImpl();
        case "ServerLicenseTypeDTO": //$NON-NLS-1$
            return new ServerLicenseTypeDTOImpl();
        case "LicenseLeaseDTO": //$NON-NLS-1$
            return new LicenseLeaseDTOImpl();
        case "LicensesInfo2DTO": //$NON-NLS-1$
            return new LicensesInfo2DTOImpl();
        case "UsedLicenseInfoDTO": //$NON-NLS-1$
            return new UsedLicenseInfoDTOImpl();
        case "FetchResult": //$NON-NLS-1$
            return new FetchResultImpl();
        case "ExternalUserStatus": //$NON-NLS-1$
            return new ExternalUserStatusImpl();
        case "ExternalUser": //$NON-NLS-1$
            return new ExternalUserImpl();
        case "ExternalUsersDTO": //$NON-NLS-1$
            return new ExternalUsersDTOImpl();
        case "FetchUserDTO": //$NON-NLS-1$
            return new FetchUserDTOImpl();
        case "PackageDescription": //$NON-NLS-1$
            return new PackageDescriptionImpl();
        case "ServerDescription": //$NON-NLS-1$
            return new ServerDescriptionImpl();
        case "BaselineComparison": //$NON-NLS-1$
            return new BaselineComparisonImpl();
        case "BaselineMemberComparison": //$NON-NLS-1$
            return new BaselineMemberComparisonImpl();
        case "ItemQueryPage": //$NON-NLS-1$
            return new ItemQueryPageImpl();
        case "TextQueryPage": //$NON-NLS-1$
            return new TextQueryPageImpl();
        case "DataQueryPage": //$NON-NLS-1$
            return new DataQueryPageImpl();
        case "DataField": //$NON-NLS-1$
            return new DataFieldImpl();
        case "Scored": //$NON-NLS-1$
            return new ScoredImpl();
        case "OAuthServiceProviderInfo": //$NON-NLS-1$
            return new OAuthServiceProviderInfoImpl();
            default:
                break;
            }
        }
        // Reached both for an unknown name and for a foreign package; for the abstract Item class,
        // for example, the message reads The class 'Item' is not a valid classifier.
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        if (eDataType.getEPackage() == getEPackage()) {
            // For this package's data types a null string maps to null before the switch, so none
            // of the parsers below ever sees null.
            if (initialValue == null) {
                return null;
            }
            // Data types are matched by name, so the three cases rely on the names given in
            // createPackageContents: UUID, Timestamp and OAuthSecretType.
            switch (eDataType.getName()) {
            case "UUID": //$NON-NLS-1$
                return UUID.valueOf(initialValue);
            case "Timestamp": //$NON-NLS-1$
                // The string is a count of milliseconds since the epoch, as convertToString writes
                // it; for example 1500 becomes a Timestamp 1.5 seconds after the epoch. A
                // non-numeric string throws NumberFormatException from Long.parseLong.
                return new Timestamp(Long.parseLong(initialValue));
            case "OAuthSecretType": //$NON-NLS-1$
                OAuthSecretType result = OAuthSecretType.get(initialValue);
                // An unknown literal becomes an IllegalArgumentException rather than a null
                // result, so a bad stored value fails at parse time.
                if (result == null) {
                    throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid OAuthSecretType"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return result;
            default:
                break;
            }
        }
        // Reached for data types of other packages, such as Ecore's EString and EInt used by many
        // attributes.
        return super.createFromString(eDataType, initialValue);
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        if (eDataType.getEPackage() == getEPackage()) {
            // Null mirrors createFromString: it converts to null instead of to a string, so null
            // round-trips.
            if (instanceValue == null) {
                return null;
            }
            switch (eDataType.getName()) {
            case "UUID": //$NON-NLS-1$
                // The UUID is written through getUuidValue and read back in createFromString with
                // UUID.valueOf.
                return ((UUID) instanceValue).getUuidValue();
            case "Timestamp": //$NON-NLS-1$
                // getTime keeps only whole milliseconds, so a Timestamp with nanos 123456789 is
                // written as its millisecond value and read back with nanos 123000000; finer
                // precision is lost on the round trip.
                return Long.toString(((Timestamp) instanceValue).getTime());
            case "OAuthSecretType": //$NON-NLS-1$
                // Enum values are written with toString and read back with OAuthSecretType.get, so
                // the two must agree on the text form.
                return instanceValue.toString();
            default:
                break;
            }
        }
        return super.convertToString(eDataType, instanceValue);
    }

    /**
     * The typed creators skip the package and name checks of create(EClass), and each returns a
     * new implementation object; classes without one here, such as Contributor or ChangeEvent, are
     * created through create(EClass).
     */
    public BaselineComparison createBaselineComparison() {
        return new BaselineComparisonImpl();
    }

    public BaselineMember createBaselineMember() {
        return new BaselineMemberImpl();
    }

    public BaselineMemberComparison createBaselineMemberComparison() {
        return new BaselineMemberComparisonImpl();
    }

    public Content createContent() {
        return new ContentImpl();
    }

    public ContributorHandle createContributorHandle() {
        return new ContributorHandleImpl();
    }

    public ContributorLicenseTypeDTO createContributorLicenseTypeDTO() {
        return new ContributorLicenseTypeDTOImpl();
    }

    public DataField createDataField() {
        return new DataFieldImpl();
    }

    /**
     * DataQueryPage, ItemQueryPage and TextQueryPage are the concrete subclasses of the abstract
     * QueryPage, which has no creator of its own.
     */
    public DataQueryPage createDataQueryPage() {
        return new DataQueryPageImpl();
    }

    public ExternalUser createExternalUser() {
        return new ExternalUserImpl();
    }

    public ExternalUserStatus createExternalUserStatus() {
        return new ExternalUserStatusImpl();
    }

    public ExternalUsersDTO createExternalUsersDTO() {
        return new ExternalUsersDTOImpl();
    }

    public FetchResult createFetchResult() {
        return new FetchResultImpl();
    }

    public FetchUserDTO createFetchUserDTO() {
        return new FetchUserDTOImpl();
    }

    public ItemQueryPage createItemQueryPage() {
        return new ItemQueryPageImpl();
    }

    public LicenseLeaseDTO createLicenseLeaseDTO() {
        return new LicenseLeaseDTOImpl();
    }

    public LicensesInfo2DTO createLicensesInfo2DTO() {
        return new LicensesInfo2DTOImpl();
    }

    public OAuthServiceProviderInfo createOAuthServiceProviderInfo() {
        return new OAuthServiceProviderInfoImpl();
    }

    public PackageDescription createPackageDescription() {
        return new PackageDescriptionImpl();
    }

    public RepositoryRoot createRepositoryRoot() {
        return new RepositoryRootImpl();
    }

    public RepositoryRootHandle createRepositoryRootHandle() {
        return new RepositoryRootHandleImpl();
    }

    public ServerDescription createServerDescription() {
        return new ServerDescriptionImpl();
    }

    public ServerLicenseTypeDTO createServerLicenseTypeDTO() {
        return new ServerLicenseTypeDTOImpl();
    }

    public ServerVersionRecord createServerVersionRecord() {
        return new ServerVersionRecordImpl();
    }

    public TextQueryPage createTextQueryPage() {
        return new TextQueryPageImpl();
    }

    public RepositoryPackage getRepositoryPackage() {
        // Casts the package that owns this factory; the cast throws ClassCastException if that
        // package is not a RepositoryPackage.
        return (RepositoryPackage) getEPackage();
    }
}
