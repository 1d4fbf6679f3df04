package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.service.ClientMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a license type and its related data. This is not limited to trial licenses.
 *
 */
public abstract class LicensePolicy {
    /**
     * Specifies the access level granted by the policy.
     */
	public enum OperationPolicy {
		/** An operation rule to explicitly allow the given operation. */
		ALLOWED, 
		/** An operation rule to explicitly disallow the given operation. */
		DISALLOWED, 
		/** This operation is not covered by the rules. */
		UNKNOWN};
	
	/**
	 * Rules are checked in insertion order and the first non-UNKNOWN answer wins, so an earlier
	 * rule overrides later ones for the same operation.
	 */
	private List<IOperationRule> rules = new ArrayList<IOperationRule>();
	private String productName;
	private String editionName;
    private String variantName;
	private String description;
	private String id;
	private String buyURL;
	private String infoURL;
	private String maxUsers;
	private AbstractTrialLicense license;
	private List<RequiredBundle> requiredBundles = new ArrayList<RequiredBundle>();
    private Object messageLookupSource;
	
	public LicensePolicy(String id) {
		this.id= id;
	}
	
    public void setMessageLookupSource(Object lookupSource) {
        this.messageLookupSource = lookupSource;
    }
	
	/**
	 * Get the Buy URL
	 * 
	 * @return the Buy URL. Can be <code>null</code>
	 */
	public String getBuyURL() {
		return buyURL;
	}
	
	/**
	 * Set the Buy URL
	 * 
	 * @param buyURL the Buy URL or <code>null</code>.
	 */
	public void setBuyURL(String buyURL) {
		this.buyURL= buyURL;
	}
	
	
	/**
	 * Get the ID of this LicensePolicy. 
	 * 
	 * @return the ID of this LicensePolicy
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Set the ID of this LicensePolicy
	 * 
	 * @param id the ID of this policy
	 */
	public void setId(String id) {
		this.id= id;
	}
	
    /**
     * A value starting with "%" is a key into the "messages" bundle of the lookup source; without
     * a source the raw text, "%" included, is returned.
     */
    protected String lookupString(String text) {
        if (text == null) {
            return null;
        }
        if (text.startsWith("%") && messageLookupSource != null) {
            return ClientMessages.getString(messageLookupSource, "messages", text.substring(1));
        }
        return text;
    }
    
	public String getDescription() {
		return lookupString(description);
	}
	
	public String getMaxUsers() {
		return maxUsers;
	}
	
	public void setMaxUsers(String maxUsers) {
		this.maxUsers= maxUsers;
	}
	
	public void addOperationRule(IOperationRule rule) {
		// Access to the rule list is synchronized on the list itself, so adding and evaluating
		// rules from different threads stays consistent.
		synchronized (rules) {
			rules.add(rule);
		}
	}
	
    /**
     * Retrieves the access level of the given operation ID.
     * 
     * @param operationId the operation ID to test
	 * @return The rule's specified action for the operation
	 */
	public OperationPolicy getOperationRule(String operationId) {
		synchronized (rules) {
			for (IOperationRule rule : rules) {
				OperationPolicy rc = rule.getAction(operationId);
				if (rc != OperationPolicy.UNKNOWN) return rc;
			}
		}
		return OperationPolicy.UNKNOWN;
	}
	
	public AbstractTrialLicense getLicense() {
		return license;
	}

	public void setLicense(AbstractTrialLicense license) {
		this.license = license;
	}

	public String getProductName() {
		return lookupString(productName);
	}

	public void setProductName(String productName) {
		this.productName= productName;
	}
	
	public String getEditionName() {
		return lookupString(editionName);
	}
	
	public void setEditionName(String editionName) {
		this.editionName= editionName;
	}
	
    public String getVariantName() {
        return lookupString(variantName);
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

	public void setDescription(String description) {
		this.description= description;
	}
	
	/**
	 * Returns the live list, not a copy; unlike rules, this list is not synchronized.
	 */
	public List<RequiredBundle> getRequiredBundles() {
		return requiredBundles;
	}
	
	public void addRequiredBundle(RequiredBundle bundle) {
		requiredBundles.add(bundle);
	}
	
	/**
	 * Get the URL for the offering's main information page. 
	 * 
	 * @return the main information page URL. Can be <code>null</code>.
	 */
	public String getInfoURL() {
		return this.infoURL;
	}
	
	/**
	 * Set the URL for the offering's main information page.
	 * 
	 * @param url the main information page URL. Can be <code>null</code>.
	 */
	public void setInfoURL(String url) {
		this.infoURL= url;
	}
	
    /**
     * Names and description go through lookupString, so the DTO carries resolved text rather than
     * "%" keys.
     */
    protected void populateDTO(LicenseTypeDTO dto) {
        dto.setId(getId());
        dto.setProductName(getProductName());
        dto.setEditionName(getEditionName());
        dto.setVariantName(getVariantName());
        dto.setDescription(getDescription());
        dto.setInfoURL(getInfoURL());
        dto.setBuyURL(getBuyURL());
    }

}
