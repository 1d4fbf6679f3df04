/*
 * Keeps the license picture for a server: one server license policy, every contributor license
 * (CAL) policy that has been added, why each one is disabled, and when each one expires. Adding a
 * server or contributor policy asks the trial license manager for the policy's license and records
 * its expiration date, checks that the bundles it requires are installed, and then rebuilds the
 * map of active contributor policies. That rebuild re-runs the checks for every contributor
 * policy, so the server policy should be set before compatibility results mean anything. Lookups
 * of names, operation rules and server compatibility walk a policy's inheritance chain through
 * that map. assertLicense uses all of this state to pick the license id that permits an operation,
 * or to throw with a reason.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.repository.service.internal.license.LicensePolicy.OperationPolicy;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Bundle;

public class LicenseState  implements ILicenseChecker  {
	
	/**
	 * Text markers that can appear where a user count is expected; getCALCount maps the first to
	 * -1 and the second to the server's own limit.
	 */
	static public final String UNLIMITED_USER_COUNT= "unlimited"; //$NON-NLS-1$
	static public final String SERVER_MANAGED_USER_COUNT = "server managed"; //$NON-NLS-1$
	
	/**
	 * Null until the server addLicense runs; getExpirationDate, getServerLicenseDTO,
	 * getMaxServerContributors and isEvaluation call methods on it directly, so they need it set
	 * first.
	 */
	private ServerLicensePolicy serverPolicy;
	/**
	 * Policy id to trial expiration date; a missing entry means no time limit, which is how
	 * isLicenseExpired and isEvaluation read it.
	 */
	private Map<String, Date> policyIdToExpirationDate = new HashMap<String, Date>();
	private TrialLicenseManager licenseManager;
	/**
	 * Every contributor policy added and not later removed, kept in insertion order; the active
	 * map is rebuilt from this list in this order.
	 */
	private List<ContributorLicensePolicy> allContributorPolicies = new ArrayList<ContributorLicensePolicy>();
	/**
	 * Rebuilt by refreshContributorPolicies and keyed by policy id; it also holds disabled
	 * policies, because processPolicy registers a policy before checking it.
	 */
	private Map<String, ContributorLicensePolicy> policies = new HashMap<String, ContributorLicensePolicy>();
	/**
	 * Keyed by the policy object rather than its id; a policy with no entry counts as enabled
	 * unless a caller supplies extra reasons.
	 */
	private Map<LicensePolicy,String> disabledPolicies = new HashMap<LicensePolicy,String>();
	private IDbProvider provider;
	
	public LicenseState(TrialLicenseManager licenseManager, IDbProvider provider) {
		this.licenseManager = licenseManager;
		this.provider = provider;
	}

	/**
	 * The trial license manager is copied through its own createCopy. The contributor list, the id
	 * map and the expiration map go into new collections, so removing policies from the copy
	 * leaves this state's lists alone. The policy objects themselves are shared.
	 */
	LicenseState createCopy() throws IOException, TeamRepositoryException {
		TrialLicenseManager newLicenseManager = licenseManager.createCopy();
		LicenseState newState = new LicenseState(newLicenseManager, provider);
		newState.serverPolicy = serverPolicy;
		newState.allContributorPolicies = new ArrayList<ContributorLicensePolicy>(allContributorPolicies);
		newState.policies = new HashMap<String, ContributorLicensePolicy>(policies);
		newState.policyIdToExpirationDate = new HashMap<String, Date>(policyIdToExpirationDate);
		return newState;
	}
	
	void removeRemoteFloatingLicenses() {
		// The explicit iterator makes removal during the walk legal; removing through the list
		// inside a for-each loop would throw ConcurrentModificationException.
		for(Iterator<ContributorLicensePolicy> iter=allContributorPolicies.iterator(); iter.hasNext();) {
			ContributorLicensePolicy policy = iter.next();
			if(policy.isFloating() && !policy.isLocal()) {
				iter.remove();
			}
		}
		// Dropping policies can leave others without a parent, so the active map and disabled
		// reasons must be recomputed.
		refreshContributorPolicies();
	}
	
	void addLicense(ServerLicensePolicy policy) throws IOException, TeamRepositoryException {
		// Replaces any earlier server policy. Contributor compatibility depends on the server id,
		// so the refresh at the end is what brings existing CALs up to date.
		this.serverPolicy = policy;
		// Clears any old reason first, so only the reasons set by the expiration and bundle checks
		// below stay on the server policy.
		setDisabledReason(serverPolicy, null);
		updatePolicyExpiration(policy);
		checkRequiredBundles(policy);
		refreshContributorPolicies();
	}

	/**
	 * Update the license manager to have an install license for the given policy then request the actual license.
	 * When it is successfully requested, that look in the actual license for the expiration date and store it.
	 * If there is no expiration date, then remove the policy's id from the map, since there is no evaluation time limit.
	 *
	 * @param policy
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private void updatePolicyExpiration(LicensePolicy policy) throws IOException, TeamRepositoryException {
		AbstractTrialLicense license = policy.getLicense();
		if (license != null) {
			licenseManager.installLicense(license);
			License requestedLicense = licenseManager.requestLicense(license);
			String errorMessage = requestedLicense.getErrorMessage();
			// On an error the policy is disabled with the manager's message, and any date already
			// stored for its id is left as it was.
			if (errorMessage != null) {
				setDisabledReason(policy, errorMessage);
			} else {
				policyIdToExpirationDate.put(policy.getId(), requestedLicense.getExpirationDate());
			}
		} else {
			policyIdToExpirationDate.remove(policy.getId());
		}
	}
	
	/**
	 * Check that the bundle requirements, listed in the license policy, are met for this license policy. If any are not met, disable it
	 * due to the missing bundle.
	 */
	private void checkRequiredBundles(LicensePolicy policy) {
		List<RequiredBundle> requiredBundles = policy.getRequiredBundles();
		for (RequiredBundle requiredBundle : requiredBundles) {
			String symbolicName = requiredBundle.getSymbolicName();
			VersionRange versionRange = requiredBundle.getVersionRange();
			// Platform.getBundles returns null or an empty array when no installed bundle matches
			// the name and version range; either case disables the policy.
			Bundle[] bundles = Platform.getBundles(symbolicName, versionRange.toString());
			if (bundles == null || bundles.length == 0) {
				String bundleName = symbolicName;
				// The range is added to the reported name only when one was given, so an
				// unrestricted requirement shows just the symbolic name.
				if (!versionRange.equals(VersionRange.emptyRange)) {
					bundleName = bundleName + versionRange.toString();
				} 
				// Each missing bundle overwrites the previous reason, so the reason left is the
				// last missing bundle in list order. Nothing here clears a reason when every
				// bundle is present.
				setDisabledReason(policy, NLS.bind(Messages.getClientString("LicenseState.RequiredBundleNotFound"),bundleName)); //$NON-NLS-1$
			}
		}
	}
	
	public Date getExpirationDate()
	{
		// Null when the server license has no trial limit or its request failed.
		return policyIdToExpirationDate.get(serverPolicy.getId());
	}

	/**
	 * Go through a list of all contributor policies. For any policy that has declared dependencies,
	 * the dependent policy has to already be known. Otherwise, the new policy is skipped, and we hope
	 * that the dependent policy shows up on a future iteration of the list of policies.
	 */
	private void refreshContributorPolicies() {
		// Example with list [A, B], where A inherits from B. Pass one disables A because B is not
		// in the map yet, and marks it for retry; B then succeeds. Pass two retries only A, finds
		// B, and clears A's reason. A pass that retries as many policies as it was given stops the
		// loop, and the policies still waiting keep their reason.
		policies.clear();
		List<ContributorLicensePolicy> tryPolicies = new ArrayList<ContributorLicensePolicy>(allContributorPolicies.size());
		tryPolicies.addAll(allContributorPolicies);
		while(tryPolicies.size()>0) {
			List<ContributorLicensePolicy> newRetryPolicies = new ArrayList<ContributorLicensePolicy>(tryPolicies.size());
			for(ContributorLicensePolicy policy : tryPolicies) {
				boolean shouldRetry = processPolicy(policy);
				if(shouldRetry) {
					newRetryPolicies.add(policy);
				}
			}
			// The retry list must shrink on every pass for the loop to go on, which guarantees the
			// loop ends even with cycles or parents that never appear.
			if(newRetryPolicies.size()<tryPolicies.size()) {
				tryPolicies = newRetryPolicies;
			} else {
				tryPolicies.clear();
			}
		}
	}

	void addLicense(ContributorLicensePolicy policy) throws IOException, TeamRepositoryException {
		boolean added=false;
		// A remote floating policy that no policy in its inheritance chain marks as compatible
		// with this server is never stored. Local and non-floating policies are stored and
		// disabled later if they do not fit.
		if(policy.isFloating() && !policy.isLocal() && !isCompatibleWithServerPolicy(policy)) {
			return;
		}
		
		updatePolicyExpiration(policy);
		
		// A policy with an existing id replaces the old one in the same slot, so its place in the
		// refresh order is kept; a new id is appended.
		for(int i=0; i<allContributorPolicies.size(); i++) {
			ContributorLicensePolicy existingContribPolicy = allContributorPolicies.get(i);
			if(existingContribPolicy.getId().equals(policy.getId())) {
				allContributorPolicies.set(i, policy);
				added = true;
				break;
			}
		}
		if(!added) {
			allContributorPolicies.add(policy);
		}
		refreshContributorPolicies();
	}
	
	/*
	 * Returns the ids of all the default polices which are not assigned to anyone.
	 */
	public Set<String> getDefaultPolicyIds(Set<String> assignedLicenses) {
		// Example: default D inherits from P, and assigned license L inherits from P. Walking L's
		// chain reaches P, which maps to D, so D is dropped. A default is returned only when no
		// assigned license's chain passes through its parent. If two defaults share a parent, the
		// map keeps the later one, so only that one can be removed.
		Set<String> defaultIds = new HashSet<String>();
		Map<String, String> parentToDefaultId = new HashMap<String, String>();
		Collection<ContributorLicensePolicy> allPolicies = getContributorPolicies().values();
		for (ContributorLicensePolicy policy : allPolicies) {
			if (policy.isDefault()) {
				defaultIds.add(policy.getId());
				// A default with no parent is stored under a null key, which HashMap accepts.
				parentToDefaultId.put(policy.getInhertFrom(), policy.getId());
			}
		}
		for (String assignedLicense : assignedLicenses) {
			String associatedDefault = getAssociatedDefaultId(
					assignedLicense, parentToDefaultId);
			// An unknown id or a chain with no matching default gives null, and removing null from
			// the set changes nothing.
			defaultIds.remove(associatedDefault);
		}
		
		return defaultIds;
	}
	
	/*
	 * @return the default policy Id for the given policy Id. Null if no default policy is associated.
	 */
	private String getAssociatedDefaultId(String policyId,
			Map<String, String> parentToDefault) {
		// An id missing from the active map gives null here, which makes searchInheritance return
		// null at once.
		ContributorLicensePolicy contributorPolicy = getContributorPolicy(policyId);
		return searchInheritance(
			new IPolicySearcher<String, Map<String, String>>() {
				public String getValue(ContributorLicensePolicy policy,
						Map<String, String> parentToDefault) {
					String associatedDefault = parentToDefault.get(policy.getId());
					return associatedDefault;
				}
			}, contributorPolicy, parentToDefault, null);
	}

	/*
	 * Helper method that searches for a non-null value of a given <code>LicensePolicy</code> property
	 * while following the trail of inherited policies.
	 */
	private <T, O> T searchInheritance(final IPolicySearcher<T, O> searcher,
			ContributorLicensePolicy startingPolicy, O argument,
			T unsetValue) {
		// Starts with no visited set; the five-argument form creates one on the first step up the
		// chain.
		return searchInheritance(searcher, startingPolicy, argument, unsetValue, null);
	}

	private <T, O> T searchInheritance(final IPolicySearcher<T, O> searcher,
			ContributorLicensePolicy startingPolicy, O argument,
			T unsetValue, Set<String> previouslyCheckedPolicies) {
		// A parent id that is not in the active map also ends up here, so a broken chain yields
		// the unset value.
		if (startingPolicy == null) return unsetValue;
		
		T value = searcher.getValue(startingPolicy, argument);
		// The comparison is by reference, which works because callers pass null or the enum
		// constant UNKNOWN as the unset value.
		if (value == unsetValue) {
			String inheritsFrom = startingPolicy.getInhertFrom();
			if (inheritsFrom != null) {
				//Make sure we don't have cycles in the inheritance tree
				if (previouslyCheckedPolicies == null) {
					// The first step records only the starting id. Later steps test the parent id
					// before moving on. For A to B to A, the set holds A when B is reached, so the
					// walk stops at B instead of looping.
					previouslyCheckedPolicies = new HashSet<String>();
					previouslyCheckedPolicies.add(startingPolicy.getId());
				} else { 
					if (previouslyCheckedPolicies.contains(inheritsFrom)) {
						return unsetValue;
					} else {
						previouslyCheckedPolicies.add(inheritsFrom);
					}
				}
				// Parents are looked up in the active map, so during a refresh only policies
				// processed so far can be found.
				ContributorLicensePolicy parentPolicy = policies.get(inheritsFrom);
				return searchInheritance(searcher, parentPolicy, argument, unsetValue, previouslyCheckedPolicies);
			} else {
				return unsetValue;
			}
		} else {
			return value;
		}
	}
	
	private boolean processPolicy(ContributorLicensePolicy policy) {
		boolean shouldRetry = false;
		String policyId = policy.getId();
		
		//Check if the policy should be disabled
		setDisabledReason(policy, null);
		// Registered before any check so that later policies can find it as a parent even if it
		// ends up disabled.
		policies.put(policyId, policy);
		
		//If the policy inherits from another policy, but the other policy cannot be found, disable this one and retry
		String inheritsFrom = policy.getInhertFrom();
		if (inheritsFrom != null) {
			ContributorLicensePolicy parentPolicy = getContributorPolicy(inheritsFrom);
			if (parentPolicy == null) {
				// Returns early with a retry request, skipping the compatibility checks until the
				// parent has been processed.
				setDisabledReason(policy, NLS.bind(Messages.getServerString("_NoId.LicenseState.MissingDependentCAL"), policy.getName(), inheritsFrom)); //$NON-NLS-1$
				return true;
			}
		}
		
		// Local floating policies are not checked for server compatibility. They are only disabled
		// when a server policy exists and does not allow the floating license operation; with no
		// server policy they stay enabled.
		if(policy.isFloating() && policy.isLocal()) {
			//check if these are allowed
			if(serverPolicy!=null) {
				if(serverPolicy.getOperationRule("com.ibm.team.repository.support.floatingLicenses") != OperationPolicy.ALLOWED) { //$NON-NLS-1$
					setDisabledReason(policy, Messages.getClientString("LicenseState.FloatingCALIgnoredBecauseOfServerPolicy")); //$NON-NLS-1$
				}
			}
		} else {
			Boolean isCompatible = isCompatibleWithServerPolicy(policy);
			if (isCompatible == null) {
				// Null means no policy in the chain answered, usually because an ancestor is not
				// in the map yet. It also falls into the else branch below, so the policy stays
				// disabled unless a later pass finds it compatible.
				shouldRetry = true;
			}
			if (Boolean.TRUE.equals(isCompatible)) {					
				checkRequiredBundles(policy);				
			} else {			
				String contributorName = policy.getName();
				String serverName;
				if (serverPolicy != null) {
					// String.valueOf and StringBuilder turn a null product or edition name into
					// the text null instead of throwing.
					serverName = new StringBuilder(String.valueOf(serverPolicy.getProductName())).append(' ').append(serverPolicy.getEditionName()).toString();
				} else {
					serverName = "<missing server policy>"; //$NON-NLS-1$
				}	
				String disabledReason = NLS.bind(Messages.getServerString("_NoId.LicenseState.ContributorLicenseIncompatibleWithServerLicense"),contributorName,serverName); //$NON-NLS-1$
				setDisabledReason(policy, disabledReason);
			}
		}
		return shouldRetry;
	}

	/**
	 * Check if the contributor license is compatible with this server.
	 * 
	 * @param policy
	 * @return null if the parent policy could not be found.
	 */
	private Boolean isCompatibleWithServerPolicy(ContributorLicensePolicy policy) {
	
		// With no server policy the chain is asked about a null server id.
		String serverId = (serverPolicy != null) ? serverPolicy.getId() : null;
		return searchInheritance(compatibleServerSearcher, policy, serverId, null);
	}

	private void setDisabledReason(LicensePolicy policy, String disabledReason) {
		// Passing null is how callers re-enable a policy.
		if(disabledReason==null) {
			disabledPolicies.remove(policy);
		} else {
			disabledPolicies.put(policy, disabledReason);
		}
	}
	
	public String getDisabled(LicensePolicy policy)
	{
		return getDisabled(policy,null);
	}
	
	public String getDisabled(LicensePolicy policy, Map<String,String> additionalDisabledReasons)
	{
		// A reason recorded here takes precedence; the caller's map, keyed by policy id, is
		// consulted only when none is recorded.
		String disabledReason = disabledPolicies.get(policy); 
		if(disabledReason!=null) {
			return disabledReason;
		}
		if(additionalDisabledReasons!=null) {
			return additionalDisabledReasons.get(policy.getId());
		}
		return null;
	}
	
	public ServerLicensePolicy getServerPolicy() {
		return serverPolicy;
	}

	public ServerLicenseTypeDTO getServerLicenseDTO() {
		// The DTO takes its maximum from getMaxServerContributors, so a database provider limit
		// can be lower than the count in the policy itself.
		ServerLicenseTypeDTO serverLicenseDTO = serverPolicy.convertToDTO();
		serverLicenseDTO.setExpirationTime(getExpirationDate());
		int maxServerContributors= getMaxServerContributors();
		serverLicenseDTO.setMaxContributors(maxServerContributors);
		serverLicenseDTO.setDisabledReason(disabledPolicies.get(serverPolicy));
		return serverLicenseDTO;
	}
	
	public Map<String, ContributorLicensePolicy> getContributorPolicies() {
		return policies;
	}
	
	public ContributorLicensePolicy getContributorPolicy(String licenseId) {
		return policies.get(licenseId);
	}

	/**
	 * Example: policy max 25 and provider limit 10 gives 10; policy unlimited (-1) and provider 10
	 * gives 10; provider -1 keeps 25. The provider cap is skipped when a granted policy allows the
	 * ignore-vendor-limit operation or when there is no provider. Any text other than unlimited
	 * must parse as an integer, or NumberFormatException is thrown.
	 */
	public int getMaxServerContributors() {
		String maxContributorsString = serverPolicy.getMaxUsers();
		int maxServerContributors;
		if(maxContributorsString.equals(UNLIMITED_USER_COUNT)) {
			maxServerContributors= -1;
		} else {
			maxServerContributors=Integer.parseInt(maxContributorsString);
		}
		// isOperationAllowed goes through assertLicense, which does not call back into this
		// method, so no recursion occurs.
		if(!isOperationAllowed("com.ibm.team.repository.ignoreDbVendorUserLimit") && provider!=null){ //$NON-NLS-1$
			int providerLimit = provider.getMaximumUserCount();
			if(providerLimit!=-1 && (providerLimit<maxServerContributors ||maxServerContributors==-1)) {
				return providerLimit;
			}
		}
		return maxServerContributors;
	}
	
	public int getMaxLicenseCount(ContributorLicensePolicy contribPolicy) {
		String maxContributorsString;
		// Evaluation mode applies if either the server or this CAL has an expiration date, and
		// then the evaluation user limit is used.
		if(isEvaluation(contribPolicy)) {
			maxContributorsString=contribPolicy.getMaxEvaluationUsers();
		} else {
			maxContributorsString=contribPolicy.getMaxUsers();
		}
		return getCALCount(maxContributorsString);
	}

	
	public int getCALCount(String countString) {
		int serverMaxCALs = getMaxServerContributors();
		return getCALCount(countString, serverMaxCALs);
	}
	
	public int getIncludedCALCount(ContributorLicensePolicy contribPolicy) {
		return getCALCount(contribPolicy.getFreeUsers());
	}

	/**
	 * Example: server managed with a server max of 50 returns 50. If the server itself is
	 * unlimited it returns -1, the same as unlimited.
	 */
	public static int getCALCount(String countString, int serverMaxCALs) {
		if(UNLIMITED_USER_COUNT.equals(countString)) {
			return -1;
		}
		if(SERVER_MANAGED_USER_COUNT.equals(countString)) {
			return serverMaxCALs;
		}
		return Integer.parseInt(countString);
	}	

	/**
	 * Default policies are left out. localFloating picks either only local floating policies or
	 * only the rest. Product, edition and variant names come from the first policy in the
	 * inheritance chain that has one.
	 */
	public Map<String,ContributorLicenseTypeDTO> getContributorTypeDTOs(boolean localFloating) {
		Map<String,ContributorLicenseTypeDTO> idToType = new HashMap<String, ContributorLicenseTypeDTO>();
		Map<String, ContributorLicensePolicy> contributorPolicies = getContributorPolicies();
		Collection<ContributorLicensePolicy> policies = contributorPolicies.values();
		
		for(ContributorLicensePolicy policy : policies) {
			if (!policy.isDefault()){ 
				if((policy.isFloating() && policy.isLocal()) == localFloating) {
					ContributorLicenseTypeDTO typeDTO = policy.convertToDTO();
					typeDTO.setProductName(searchInheritance(productNameSearcher, policy, null, null));
					typeDTO.setEditionName(searchInheritance(editionNameSearcher, policy, null, null));	
					typeDTO.setVariantName(searchInheritance(variantNameSearcher, policy, null, null));					

					typeDTO.setCountedInServerLimit(policy.isCountedInServerLimit());
					typeDTO.setMax(getMaxLicenseCount(policy));
					int freeUsers = getCALCount(policy.getFreeUsers());
					typeDTO.setFree(freeUsers);
					
					//By default setting these to be the same. The User has to ask for a user count first.
					typeDTO.setUsed(0);
					typeDTO.setTotal(freeUsers);
					// Expiration times are sent only to requesters whose configuration passes this
					// version check in ComponentConfigurationContext.
					boolean shouldIncludeCALExpiration = ComponentConfigurationContext.requestingConfigurationGreaterOrEqual(
							"com.ibm.team.jazz.foundation", 1, 0, 0, 1); //$NON-NLS-1$
					if (shouldIncludeCALExpiration) {
						typeDTO.setExpirationTime(policyIdToExpirationDate.get(typeDTO.getId()));
					}
					String disabledReason = getDisabled(policy);
					// Reasons are taken in order: a recorded reason first, then an expired server
					// license, then an expired CAL. Only the first that applies is reported.
					if (disabledReason == null && isServerExpired()) {
						disabledReason = Messages.getClientString("_NoId.LicenseState.DeactivatedCALBecauseOfExpiredServer"); //$NON-NLS-1$
					}
					if (disabledReason == null && isLicenseExpired(policy)) {
						disabledReason = Messages.getClientString("_NoId.LicenseState.DeactivatedCALBecauseOfExpiredCAL"); //$NON-NLS-1$
					}
					typeDTO.setDisabledReason(disabledReason);
					
					idToType.put(policy.getId(), typeDTO);
				}
			}
		}

		return idToType;
	}

	private boolean isServerExpired() {
		return isLicenseExpired(serverPolicy);
	}
	
	/**
	 * A policy with no recorded date never expires. The comparison is strict, so a license is
	 * expired only once the current time is past the date.
	 */
	public boolean isLicenseExpired(LicensePolicy policy) {
		Date expirationDate = policyIdToExpirationDate.get(policy.getId());
		if (expirationDate == null) {
			return false;
		}
		if (expirationDate.getTime() < System.currentTimeMillis()) {
			return true;
		}
		return false;
}
	
	public String assertLicense(String operationId, Set<String> grantedLicenses) throws LicenseNotGrantedException {
		return assertLicense(operationId,grantedLicenses,null);
	}
			
	public String assertLicense(String operationId, Set<String> grantedLicenses, Map<String,String> additionalDisabledReasons) throws LicenseNotGrantedException {
		
		// This local shadows the field with the same value. getDisabled is called before the null
		// check; a HashMap lookup with a null key simply returns null.
		ServerLicensePolicy serverPolicy = getServerPolicy();
		String serverDisabled = getDisabled(serverPolicy);
		if(serverDisabled!=null) {
			throw new LicenseNotGrantedException(serverDisabled);
		}
		
		Map<String, ContributorLicensePolicy> contributorPolicies = getContributorPolicies();

		if(serverPolicy==null) {
			throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.NoServerLicense")); //$NON-NLS-1$
		}

		String disallowPolicy = null;
		
		ContributorLicensePolicy disabledAllow = null;
		
		// Unassigned default policies are added to the granted set, so the defaults can grant
		// operations for users whose licenses do not cover them.
		Set<String> licensesWithDefaults = new HashSet<String>(grantedLicenses);
		licensesWithDefaults.addAll(getDefaultPolicyIds(licensesWithDefaults));
		String floatingLicenseId=null;
		// HashSet order is unspecified, so when several non-floating policies allow the operation,
		// any one of them may be returned. An expired server or CAL throws as soon as the first
		// enabled policy that allows the operation is reached.
		for(String licenseId : licensesWithDefaults) {
			
			ContributorLicensePolicy policy = contributorPolicies.get(licenseId);
			if(policy!=null) {
				OperationPolicy operationRule = getOperationPolicy(policy, operationId);
				if (operationRule == OperationPolicy.ALLOWED) {
					if(getDisabled(policy, additionalDisabledReasons)!=null) {
						//Disable by code
						disabledAllow = policy;
						continue;
					} else if(isServerExpired()) {
						throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.OperationDeniedBecauseOfExpiredServerLicense")); //$NON-NLS-1$
					} else if(isLicenseExpired(policy)) {
						throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.OperationDeniedBecauseOfExpiredCAL")); //$NON-NLS-1$
					} else {
						if(policy.isFloating()) {
							//If a floating license is found, just store it.
							//Don't return it right away in order to ensure that known-bad licenses
							//such as expired or disabled ones are not returned before non-floating functional licenses.
							floatingLicenseId = policy.getId();
						} else {
							return policy.getId();
						}
					}
				} else if (operationRule == OperationPolicy.DISALLOWED) {
					disallowPolicy=licenseId;
				}
			}
		}
		
		// Example: granted {F floating, N non-floating}, both allowing the operation and enabled.
		// Returning N inside the loop takes priority; F's id is returned only if no non-floating
		// policy granted it.
		if(floatingLicenseId!=null) {
			return floatingLicenseId;
		}
		
		// The server license itself can grant the operation when no contributor policy did.
		OperationPolicy operationRule = serverPolicy.getOperationRule(operationId);
		if (operationRule == OperationPolicy.ALLOWED) {
			return serverPolicy.getId();
		}

		if(disabledAllow!=null) {
			throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("LicenseState.ForbiddenBecauseDeactivated"),operationId,disabledAllow.getName())); //$NON-NLS-1$
		}
		
		if(disallowPolicy!=null) {
			// The server's rule is passed so the message can tell whether the server license
			// explicitly forbids the operation.
			throw new LicenseNotGrantedException(getLicenseNotGrantedForOperationMessage(operationId, operationRule));
		}
		
		//When the server policy does not know the floating licenses operation, fall back to the ldap operation.
		if(operationRule== OperationPolicy.UNKNOWN && "com.ibm.team.repository.support.floatingLicenses".equals(operationId))  { //$NON-NLS-1$
			try {
				// Any failure of the fallback check is ignored, so the caller sees the floating
				// license error instead of the ldap one.
				String ldapLicense = assertLicense("com.ibm.team.repository.support.ldap", grantedLicenses, additionalDisabledReasons); //$NON-NLS-1$
				return ldapLicense;
			} catch(Exception e) {
				//Proceed to throwing the generic exception.
			}
		}
		
		String message= getLicenseNotGrantedForOperationMessage(operationId, operationRule);
		throw new LicenseNotGrantedException(message);
	}

	private String getLicenseNotGrantedForOperationMessage(String operationId,
			OperationPolicy serverPolicy) throws LicenseNotGrantedException {
		// The second argument is the server's rule for the operation, not a policy. The message
		// names every policy that would allow the operation, separated by commas; with none, it
		// says the server forbids the operation or that nothing covers it.
		List<ContributorLicensePolicy> suggestedPolicies = getPoliciesThatAllow(operationId);
		if(suggestedPolicies.isEmpty()) {
			if(serverPolicy==OperationPolicy.DISALLOWED) {
				return NLS.bind(Messages.getClientString("LicenseState.ServerLicenseForbids"),getServerPolicy().getId(),operationId); //$NON-NLS-1$
			} else {
				return NLS.bind(Messages.getClientString("LicenseState.OperationNotCovered"),operationId); //$NON-NLS-1$
			}
		} else {
			StringBuffer allowedNames = new StringBuffer();
			for(int i=0;i<suggestedPolicies.size(); i++) {
				allowedNames.append(suggestedPolicies.get(i).getName());
				if(i<suggestedPolicies.size()-1) {
					allowedNames.append(", "); //$NON-NLS-1$
				}
			}
			return NLS.bind(Messages.getClientString("_NoId.LicenseState.OperationFailureAndSuggestion"),operationId,allowedNames);				 //$NON-NLS-1$
		}
	}

	/**
	 * Defaults and local floating policies are skipped because users cannot be assigned them; the
	 * rule is resolved through inheritance.
	 */
	private List<ContributorLicensePolicy> getPoliciesThatAllow(String operationId) {
		List<ContributorLicensePolicy> result= new ArrayList<ContributorLicensePolicy>();
		Map<String, ContributorLicensePolicy> contributorPolicies = getContributorPolicies();
		for(ContributorLicensePolicy policy:contributorPolicies.values()) {
			if (policy.isDefault()){ 
				continue;
			}
			if(policy.isFloating() && policy.isLocal()) {
				continue;
			}
			OperationPolicy operationRule = getOperationPolicy(policy, operationId);
			if(operationRule == OperationPolicy.ALLOWED) {
				result.add(policy);
			}
		}
		return result;
	}

	private OperationPolicy getOperationPolicy(ContributorLicensePolicy policy,	String operationId) {
		// UNKNOWN comes back when no policy in the chain states a rule for the operation.
		return searchInheritance(operationRuleSearcher, policy, operationId, OperationPolicy.UNKNOWN);
	}

	/**
	 * Uses every active policy id as the granted set, so the answer is whether any loaded policy
	 * or the server license permits the operation.
	 */
	public boolean isOperationAllowed(String operationId) {
		try {
			assertLicense(operationId);
			return true;
		} catch (LicenseNotGrantedException e) {
			return false;
		}
	}
	
	public boolean isEvaluation(ContributorLicensePolicy calPolicy) {
		// A server license with a trial date puts every CAL in evaluation mode, even a CAL that
		// has no date of its own.
		if(getExpirationDate()!=null) {
			return true;
		}
		if(policyIdToExpirationDate.get(calPolicy.getId())!=null) {
			return true;
		}
		return false;
	}

	public void assertLicense(String operationId) throws LicenseNotGrantedException {
		// The live key view is passed, but assertLicense copies it into a new set before changing
		// anything.
		Set<String> keys = policies.keySet();
		assertLicense(operationId, keys);
	}

	/**
	 * Sets a date directly, bypassing the license manager request in updatePolicyExpiration.
	 */
	void setExpirationDate(String policyId, Date expirationDate) {
		policyIdToExpirationDate.put(policyId, expirationDate);
	}

	public boolean hasLocalFloatingLicenses() {
		// Scans the full list, so disabled policies and policies not in the active map count as
		// well.
		for(ContributorLicensePolicy policy : allContributorPolicies) {
			if(policy.isFloating() && policy.isLocal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A search returns the caller's unset value to mean the policy has no value of its own and the
	 * parent should be asked.
	 */
	private interface IPolicySearcher<T, O> {
		/*
		 * Implements looking-up a value for a given property.
		 */
		T getValue(ContributorLicensePolicy contributorLicensePolicy, O argument);
	}
	
	private static final IPolicySearcher<String, Object> editionNameSearcher = new IPolicySearcher<String, Object>() {
		public String getValue(ContributorLicensePolicy policy, Object argument) {
			return policy.getEditionName();
		}
	};

	private static final IPolicySearcher<String, Object> productNameSearcher = new IPolicySearcher<String, Object>() {
		public String getValue(ContributorLicensePolicy policy, Object argument) {
			return policy.getProductName();
		}
	};

	private static final IPolicySearcher<String, Object> variantNameSearcher = new IPolicySearcher<String, Object>() {
		public String getValue(ContributorLicensePolicy policy, Object argument) {
			return policy.getVariantName();
		}
	};
	
	private static final IPolicySearcher<OperationPolicy, String> operationRuleSearcher = new IPolicySearcher<OperationPolicy, String>() {
		public OperationPolicy getValue(ContributorLicensePolicy policy, String operationId) {
			return policy.getOperationRule(operationId);
		}
	};

	/**
	 * A null result from this searcher lets the chain walk continue; isCompatibleWithServerPolicy
	 * treats a null at the end as not yet decidable.
	 */
	private static final IPolicySearcher<Boolean, String> compatibleServerSearcher = new IPolicySearcher<Boolean, String>() {
		public Boolean getValue(ContributorLicensePolicy policy, String compatibleServer) {
			return policy.isCompatibleServer(compatibleServer);
		}
	};
	
}
