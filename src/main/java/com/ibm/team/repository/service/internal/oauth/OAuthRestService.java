/*
 * Exposes REST operations for managing OAuth consumers. Each call looks up its service through
 * getService and delegates to it. IOAuthProviderService handles registration, naming, trust and
 * pre-authorization. IInternalOAuthServiceProvider handles listings, deletion, secrets and
 * provisional approval. The class holds no state of its own. One operation works the other way
 * round: it acts as an HTTP client, posting a JSON registration request to a remote server and
 * wrapping the returned key in a DTO.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.UnresolvedAddressException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.eclipse.osgi.util.NLS;

/**
 * The OAuthRestService class is a REST service for allowing remote management of the OAuth consumers and the
 * provisional registration pool.
 */
public class OAuthRestService extends AbstractService implements IOAuthRestService {
	public OAuthRestService() {
		super();
	}

	/**
	 * The secret is registered first because the name and pre-authorization setters need the
	 * consumer key it returns. A null, empty or whitespace-only name or user id is skipped. The
	 * user id is stored trimmed, while the name is stored exactly as given.
	 */
	public String postRegisterNewConsumer(ParmsConsumerRegistration regParms) throws TeamRepositoryException {
		IOAuthProviderService oauthSvc = getService(IOAuthProviderService.class);
		String consumerKey = oauthSvc.registerConsumer(OAuthSecretType.STRING_LITERAL, regParms.consumerSecret);
		if (regParms.name != null && regParms.name.trim().length() != 0) {
			oauthSvc.setConsumerName(consumerKey, regParms.name);
		}
		if (regParms.preAuthorizedUserId != null && regParms.preAuthorizedUserId.trim().length() != 0) {
			oauthSvc.setConsumerPreAuthorizationId(consumerKey, regParms.preAuthorizedUserId.trim());
		}
		return consumerKey;
	}

	/**
	 * A new generator is built on every call, so each result is the Base64 text of a freshly
	 * generated 256-bit AES key.
	 */
	public String getGenerateNewSecret() throws TeamRepositoryException {
		return new SecureTokenGenerator().getNextToken();
	}

	public void postSetConsumerTrusted(ParmsConsumerTrust params) throws TeamRepositoryException {
		IOAuthProviderService oauthSvc = getService(IOAuthProviderService.class);
		oauthSvc.setConsumerTrust(params.consumerKey, params.trusted);
	}

	public void postSetConsumerName(ParmsConsumerName params) throws TeamRepositoryException {
		IOAuthProviderService oauthSvc = getService(IOAuthProviderService.class);
		oauthSvc.setConsumerName(params.consumerKey, params.name);
	}

	/**
	 * Both listings come straight from the internal provider without filtering or copying here.
	 */
	public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException {

		return getService(IInternalOAuthServiceProvider.class).getProvisionalRegistrations();
	}

	public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
		return getService(IInternalOAuthServiceProvider.class).getConsumers();
	}

	public void postDeleteConsumer(ParmsConsumerKey params) throws TeamRepositoryException {
		// A null key fails with the unchecked IllegalArgumentException before any service lookup,
		// not with TeamRepositoryException.
		if (params.consumerKey == null)
			throw new IllegalArgumentException("The consumerKey must not be null");
		getService(IInternalOAuthServiceProvider.class).deleteConsumer(params.consumerKey);
	}

	public OAuthConsumerRegistrationDTO getProvisionalRegistration(ParmsConsumerKey params)
			throws TeamRepositoryException {
		if (params.consumerKey == null)
			throw new IllegalArgumentException("The consumerKey must not be null");
		return getService(IInternalOAuthServiceProvider.class).getProvisionalRegistration(params.consumerKey);
	}

	public void postSetConsumerSecret(ParmsSetSecret params) throws TeamRepositoryException {
		if (params.consumerKey == null)
			throw new IllegalArgumentException("The consumerKey must not be null");
		if (params.consumerSecret == null)
			throw new IllegalArgumentException("The consumerSecret must not be null");
		// Secrets set through this endpoint are always stored as OAuthSecretType.STRING_LITERAL.
		getService(IInternalOAuthServiceProvider.class).setConsumerSecret(params.consumerKey, OAuthSecretType.STRING_LITERAL,
				params.consumerSecret);
	}

	public void postAcceptProvisionalRegistration(ParmsApprovalProvisional params) throws TeamRepositoryException {
		if (params.consumerKey == null)
			throw new IllegalArgumentException("The consumerKey parameter must not be null");
		getService(IInternalOAuthServiceProvider.class).approveProvisionalRegistration(params.consumerKey,
				params.accept, params.trusted);
		// The name is applied only after the approval call returns, and only when accept is true.
		// Unlike postRegisterNewConsumer, an empty or blank non-null name is still set.
		if (params.accept && params.name != null) {
			getService(IOAuthProviderService.class).setConsumerName(params.consumerKey, params.name);
		}
	}

	/**
	 * Validates the URL, POSTs the secret, trust flag, name and user id as JSON, and requires a
	 * 200 reply whose JSON body has a "key" member. It returns a DTO with that key and the
	 * caller's own trusted flag. Nothing is stored on this server.
	 */
	public OAuthConsumerRegistrationDTO postRequestRemoteProvisionalKey(ParmsRemoteRequestProvisional params)
			throws TeamRepositoryException {
		try {
			// The URI is parsed only to check its syntax, so a malformed URL becomes a
			// TeamRepositoryException with the localized message instead of failing inside the
			// HttpPost constructor.
			new URI(params.url);
		} catch (URISyntaxException e1) {
			String msg = NLS.bind(Messages.getClientString("OAuthRestService.InvalidURI"), //$NON-NLS-1$
					params.url);
			throw new TeamRepositoryException(msg, e1);
		}
		HttpClient client = new DefaultHttpClient();
		HttpPost method = new HttpPost(params.url);
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("secretType", "string"); //$NON-NLS-1$ //$NON-NLS-2$
		jsonRequest.put("secret", params.consumerSecret); //$NON-NLS-1$
		jsonRequest.put("trusted", params.trusted); //$NON-NLS-1$
		jsonRequest.put("name", params.name); //$NON-NLS-1$
		jsonRequest.put("userId", params.userId); //$NON-NLS-1$
		StringEntity entity = null;
		try {
			// The body is encoded as UTF-8, and the content-type header names the same charset, so
			// the receiver decodes it consistently.
			entity = new StringEntity(jsonRequest.toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			String header = HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(),
					HttpUtil.CharsetEncoding.UTF8.toString());
			entity.setContentType(header);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			throw new TeamRepositoryException("The request could not be encoded.", e); //$NON-NLS-1$
		}
		method.setEntity(entity);

		JSONObject responseJson;
		try {
			HttpResponse response = client.execute(method);
			HttpEntity httpEntity = response.getEntity();
			try {
				int rc = response.getStatusLine().getStatusCode();
				// Any status other than exactly 200 is rejected, including other 2xx codes such as
				// 201. The status number is bound into the message.
				if (rc != 200) {
					String msg = NLS.bind(Messages.getClientString("OAuthRestService.RemoteServerProvisionKeyHttpError"), //$NON-NLS-1$
							rc);
					throw new TeamRepositoryException(msg);
				}
				try {
					InputStream body = httpEntity.getContent();
					try {
						// The reply is always decoded as UTF-8, whatever charset the response
						// declares.
						Reader reader = new InputStreamReader(body, HttpUtil.CharsetEncoding.UTF8.toCharset());
						responseJson = JSONObject.parse(reader);
					} finally {
						body.close();
					}
				} catch (IOException e) {
					// A read or parse failure is reported without the original IOException as its
					// cause.
					throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.ErrorParsingProvisionalKeyResponse")); //$NON-NLS-1$
				}

			} finally {
				// Runs whether the call succeeds or throws after execute, including on the non-200
				// path, so the response is always released.
				HttpClientUtil.cleanupResponse(response);
			}	
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.IOErrorRequestingProvisionalKey"), //$NON-NLS-1$
					e);
		} catch (UnresolvedAddressException exp) {
			String msg = NLS.bind(Messages.getClientString("OAuthRestService.UnresolvedRemoteServerAddress"), //$NON-NLS-1$
					params.url);
			throw new TeamRepositoryException(msg, exp);
		}
		OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
		// A reply without "key" yields a DTO with a null key. A non-string value makes the cast
		// throw ClassCastException.
		dto.setKey((String) responseJson.get("key")); //$NON-NLS-1$
		dto.setTrusted(params.trusted);
		return dto;
	}

	public void postSetConsumerAttributes(ParmsSetAttributes params) throws TeamRepositoryException {
		if (params.consumerKey == null)
			throw new IllegalArgumentException("The consumerKey must not be null");

		IOAuthProviderService svc = getService(IOAuthProviderService.class);
		IInternalOAuthServiceProvider internalSvc = getService(IInternalOAuthServiceProvider.class);

		// Trust is written on every call. The secret and name are written only when non-null, so
		// null leaves them unchanged.
		svc.setConsumerTrust(params.consumerKey, params.trusted);

		if (params.consumerSecret != null)
			internalSvc.setConsumerSecret(params.consumerKey, OAuthSecretType.STRING_LITERAL, params.consumerSecret);

		if (params.name != null)
			svc.setConsumerName(params.consumerKey, params.name);

		// A blank user id clears pre-authorization, and any other value is stored trimmed. For
		// example, " u1 " stores "u1", while "  " unsets it.
		if (params.userId != null) {
			String trimmedId = params.userId.trim();
			if (trimmedId.length() == 0) {
				svc.unsetConsumerPreAuthorizationId(params.consumerKey);
			} else {
				svc.setConsumerPreAuthorizationId(params.consumerKey, trimmedId);
			}
		}
	}

}
