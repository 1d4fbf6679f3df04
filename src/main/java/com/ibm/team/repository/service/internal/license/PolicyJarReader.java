/*
 * Reads a policy jar stream, checks the signature on its policy.xml entry and parses that entry
 * into a contributor or server policy. The two public read methods each supply a parser callback,
 * and readPolicy runs the whole read under one static lock, so reads across all instances happen
 * one at a time. While scanning the entries, messages*.properties files are cached in a class
 * loader, which is attached to the parsed policy as its message source. How the signature is
 * checked depends on requireSignedJar: either against the jar's code signers or against a
 * signature stored in the entry's manifest attributes.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class PolicyJarReader {

    /**
     * Callback that turns the verified policy bytes into a concrete policy type.
     */
    interface PolicyParser<T> {
        public T parse(InputStream input) throws TeamRepositoryException, IOException;
    }

    private static final String POLICY_FILENAME = "policy.xml";

    // Policy jar reading is serialized on this lock
    private static final Object LOCK = new Object();

    /**
     * True requires the jar's code signers to include the built-in RSA key; false instead requires
     * a manifest signature attribute that verifies against the same key.
     */
    private boolean requireSignedJar;

    /**
     * The no-argument constructor requires a signed jar.
     */
    public PolicyJarReader() {
        this(true);
    }

    public PolicyJarReader(boolean requireSignedJar) {
        this.requireSignedJar = requireSignedJar;
    }

    public ContributorLicensePolicy readContributorPolicy(InputStream input) throws TeamRepositoryException {

        return readPolicy(new PolicyParser<ContributorLicensePolicy>() {
            public ContributorLicensePolicy parse(InputStream input) throws TeamRepositoryException, IOException {
                PolicyFileParser parser = new PolicyFileParser();
                ContributorLicensePolicy parsedPolicy = parser.parseContributorPolicy(input);
                return parsedPolicy;
            }
        }, input);
    }

    public ServerLicensePolicy readServerPolicy(InputStream input) throws TeamRepositoryException {

        return readPolicy(new PolicyParser<ServerLicensePolicy>() {
            public ServerLicensePolicy parse(InputStream input) throws TeamRepositoryException, IOException {
                PolicyFileParser parser = new PolicyFileParser();
                ServerLicensePolicy parsedPolicy = parser.parseServerPolicy(input);
                return parsedPolicy;
            }
        }, input);
    }

    /**
     * The lock is static, so it serializes reads across every instance, not just per reader.
     */
    private <T extends LicensePolicy> T readPolicy(PolicyParser<T> parser, InputStream input) throws TeamRepositoryException {
        synchronized (LOCK) {
            return readPolicyImpl(parser, input);
        }
    }

    private <T extends LicensePolicy> T readPolicyImpl(PolicyParser<T> parser, InputStream input) throws TeamRepositoryException {
        try {
            MessageLoadingClassloader classLoader = new MessageLoadingClassloader();
            T parsePolicyEntry = null;
            // Passing true makes JarInputStream verify jar signatures as it reads, so an entry's
            // code signers become available once its data has been read, and altered content
            // raises SecurityException.
            JarInputStream jarStream = new JarInputStream(input, true);
            try {
                JarEntry jarEntry;
                while ((jarEntry = jarStream.getNextJarEntry()) != null) {
                    try {
                        // If several entries have the policy name, each one is verified and
                        // parsed, and the last one is kept.
                        if (jarEntry.getName().equals(POLICY_FILENAME)) {
                            parsePolicyEntry = parsePolicyEntry(parser, jarEntry, jarStream);
                        } else if (jarEntry.getName().startsWith("messages") && jarEntry.getName().endsWith(".properties")) {
                            classLoader.cacheMessagesFile(jarEntry.getName(), jarStream);
                        }

                    } finally {
                        // closeEntry skips any unread remainder so that the next getNextJarEntry
                        // starts at the following entry.
                        jarStream.closeEntry();
                    }

                }

                // The message loader is attached only after the scan ends, so message files that
                // follow policy.xml are included.
                if (parsePolicyEntry != null) {
                    parsePolicyEntry.setMessageLookupSource(classLoader);
                    return parsePolicyEntry;
                }

                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PolicyJarReader.PolicyEntryMissing"), //$NON-NLS-1$
                        POLICY_FILENAME));
            } finally {
                jarStream.close();
            }
        } catch (GeneralSecurityException e) {
            // Checked security failures and the unchecked SecurityException from jar verification
            // both become the same client-facing security error.
            throw createSecurityException(e);
        } catch (SecurityException e) {
            throw createSecurityException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyJarReader.ProcessingFailure"), e); //$NON-NLS-1$
        }
    }

    private <T> T parsePolicyEntry(PolicyParser<T> parser, JarEntry jarEntry, InputStream input) throws TeamRepositoryException,
            IOException, GeneralSecurityException {
        // The whole entry is read before any check, because with jar verification on, code signers
        // are known only after the entry's data has been consumed.
        byte[] entryBytes = extractEntryBytes(jarEntry, input);

        if (requireSignedJar) {

            PublicKey expectedPublicKey = getPublicKey();

            CodeSigner[] codeSigners = jarEntry.getCodeSigners();
            // A null result means the entry carries no jar signature.
            if (codeSigners == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PolicyJarReader.FileWasNotSigned"), //$NON-NLS-1$
                        jarEntry.getName()));
            }
            boolean signedByExpectedKey = false;
            for (CodeSigner signer : codeSigners) {
                List<? extends Certificate> certificates = signer.getSignerCertPath().getCertificates();
                for (Certificate certificate : certificates) {
                    if (certificate instanceof X509Certificate) {
                        // Takes the first certificate of the signer's path, which is the signer's
                        // own certificate, and compares its key with the built-in key.
                        X509Certificate x509Cert = (X509Certificate) certificates.get(0);
                        PublicKey publicKey = x509Cert.getPublicKey();
                        if (publicKey.equals(expectedPublicKey)) {
                            signedByExpectedKey = true;

                        }

                    }

                }

            }

            if (!signedByExpectedKey) {
                throw createSecurityException(null);
            }

        } else {

            // Without jar signing, the raw entry bytes are checked against a SHA1withRSA signature
            // stored in Base64 in the entry's manifest attributes.
            Signature sig = createPolicySignatureVerifier();

            sig.update(entryBytes);

            String signature = jarEntry.getAttributes().getValue(ILicenseConstants.SIGNATURE_ATTRIBUTE);
            if (signature == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PolicyJarReader.FileWasNotSigned"), //$NON-NLS-1$
                        jarEntry.getName()));
            }

            // The attribute text is ASCII Base64 and decodes to the raw signature bytes that
            // verify expects.
            byte[] signatureBytes = Base64.decode(signature.getBytes("ASCII")); //$NON-NLS-1$

            if (!sig.verify(signatureBytes)) {
                throw createSecurityException(null);
            }
        }

        // Parsing runs on the in-memory copy, and only after verification has passed.
        ByteArrayInputStream policyInput = new ByteArrayInputStream(entryBytes);
        return parser.parse(policyInput);
    }

    /**
     * Builds the fixed RSA public key from its modulus and the public exponent 65537; both
     * verification paths compare against this key.
     */
    public static PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$

        PublicKey expectedPublicKey = keyFactory.generatePublic(new RSAPublicKeySpec(
                new BigInteger("136447813379312944827464299104233427814608393377214330325608816531035697892847775856247292563532771888541505528673968699662179070810840207398645227302124689717410201842654292564324850934136419982958248635724833065629065241139231470662091107095075361034044288587189879443804386729446759820158431131073198931861"), //$NON-NLS-1$
                new BigInteger("65537"))); //$NON-NLS-1$
        return expectedPublicKey;
    }

    /**
     * The cause is null when a signature simply fails to match.
     */
    private TeamRepositoryException createSecurityException(Throwable t) {
        return new TeamRepositoryException(Messages.getClientString("PolicyJarReader.SecurityProblem"), t); //$NON-NLS-1$
    }

    /**
     * Reads until the stream reports the end of the current entry; for example, a declared size of
     * 1200 gives a buffer of 1200 filled by reads of 500, 500 and 200 bytes.
     */
    static byte[] extractEntryBytes(JarEntry jarEntry, InputStream input) throws IOException {
        int initialSize = (int) jarEntry.getSize();
        // The size is -1 when it is unknown, so the buffer starts at 100 bytes and grows as
        // needed.
        if (initialSize == -1) {
            initialSize = 100;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(initialSize);
        byte[] buffer = new byte[500];
        int count;
        while ((count = input.read(buffer, 0, buffer.length)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        byte[] entryBytes = outputStream.toByteArray();
        return entryBytes;
    }

    /**
     * Returns a new verifier on each call, because a Signature object keeps state between update
     * and verify.
     */
    public static Signature createPolicySignatureVerifier() throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
        signature.initVerify(getPublicKey());

        return signature;
    }
}
