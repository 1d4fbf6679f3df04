/*
 * Turns a license policy XML stream into a ContributorLicensePolicy or ServerLicensePolicy. Each
 * public entry point first builds a DOM with a namespace-aware parser that validates against the
 * bundled schema and stops at the first warning or error. It then finds the required details
 * element with XPath queries. A shared helper fills in the common attributes, the trial expiration
 * and the required bundles, and both policy kinds finish by collecting the operation rules. The
 * class keeps no state between calls, so each parse stands alone.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses the XML policy files.
 */
public class PolicyFileParser {

    /**
     * Names of the elements and attributes read from the details and rule elements; attributes are
     * looked up by these plain, unprefixed names.
     */
    private static final String ELEMENT_OPERATION = "operation";
    private static final String ELEMENT_OPERATION_PATTERN = "operationPattern";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_ID_PATTERN = "idPattern";

    private static final String ATTRIBUTE_INHERITS_FROM = "inheritFrom";
    private static final String ATTRIBUTE_ALLOW = "allow";
    private static final String ATTRIBUTE_CAL_TYPE = "calType";
    private static final String ATTRIBUTE_PRODUCT_NAME = "productName";
    private static final String ATTRIBUTE_EDITION_NAME = "editionName";
    private static final String ATTRIBUTE_VARIANT_NAME = "variantName";
    private static final String ATTRIBUTE_DESCRIPTION = "description";
    private static final String ATTRIBUTE_BUYURL = "buyURL";
    private static final String ATTRIBUTE_INFOURL = "infoURL";

    private static final String ATTRIBUTE_PURCHASE_ID = "purchaseId";

    private static final String ATTRIBUTE_MAX_CALS = "maxCALs";
    private static final String ATTRIBUTE_MAX_USERS = "maxUsers";
    private static final String ATTRIBUTE_INCLUDED_CALS = "includedCALs";
    private static final String ATTRIBUTE_MAX_EVALUATION_CALS = "maxEvaluationCALs";
    private static final String ATTRIBUTE_VERSION = "version";

    private static final String ATTRIBUTE_DEFAULT = "default";
    private static final String ATTRIBUTE_FUNCTIONAL = "functional";
    private static final String ATTRIBUTE_FLOATING = "floating";
    private static final String ATTRIBUTE_COUNTED_IN_SERVER_LIMIT = "countedInServerLimit";

    enum PolicyType {
        CONTRIBUTOR,
        SERVER
    }

    /**
     * Parses and validates the whole stream before anything else, so a document that breaks the
     * schema fails before any policy object is created.
     */
    public ContributorLicensePolicy parseContributorPolicy(InputStream input) throws TeamRepositoryException, IOException {
        Document document = parseStream(input);
        return parserContributorPolicyDocument(document);
    }

    /**
     * Same pipeline as the contributor variant, but it requires a serverDetails element under the
     * policy root instead of calDetails.
     */
    public ServerLicensePolicy parseServerPolicy(InputStream input) throws TeamRepositoryException, IOException {
        Document document = parseStream(input);
        return parserServerPolicyDocument(document);
    }

    private Document parseStream(InputStream input) throws TeamRepositoryException, IOException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        // Selects the W3C XML Schema language; the schema itself is loaded below from this class's
        // own package as a resource.
        SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

        try {
            // The schema is loaded again on every call; a schema that fails to load raises
            // SAXException and so is reported as an invalid policy file.
            Schema schema = schemaFactory.newSchema(getClass().getResource("license-policy.xsd"));
            // Attaching the schema makes the builder validate while it parses, so documents that
            // break the schema never reach the XPath reads.
            builderFactory.setSchema(schema);

            try {
                // reject DOCTYPE declarations so no external entities are resolved
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the parser does not support this feature; keep its defaults
            }

            DocumentBuilder builder;
            try {
                builder = builderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                // should never happen
                throw new InternalRepositoryException(Messages.getServerString("PolicyFileParser.XmlParserCouldNotBeCreated"),
                        e);
            }
            // Want to fail once we hit the first error in any of these cases
            builder.setErrorHandler(new ErrorHandler() {
                // Warnings are rethrown too, so even a non-fatal complaint from the parser or
                // validator aborts the parse.
                public void warning(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            });
            // Any exception rethrown by the handler surfaces here as a SAXException and is wrapped
            // below; I/O failures on the stream pass through unchanged.
            Document document = builder.parse(input);
            return document;
        } catch (SAXException e) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.InvalidPolicyFile"), e);
        } catch (IOException e) {
            throw e;
        }

    }

    /**
     * Builds a new XPath on each call with prefix p bound to the license namespace; the queries
     * qualify only the root policy element with p, so its children are matched in no namespace.
     */
    private Object evaluateXPath(Node node, String path, QName returnType) throws InternalRepositoryException {
        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xPath = xPathfactory.newXPath();
        xPath.setNamespaceContext(new PolicyNamespaceContext());
        try {
            return xPath.evaluate(path, node, returnType);
        } catch (XPathExpressionException e) {
            // Errors here come from the fixed query strings rather than from the document, so they
            // are reported as an internal failure.
            throw new InternalRepositoryException("An XPath query failed to evaluate", e);
        }
    }

    private ContributorLicensePolicy parserContributorPolicyDocument(Document doc) throws TeamRepositoryException {
        // NODE returns the first match or null; a null result means the document lacks calDetails,
        // for example a server policy.
        Element contribDetails = (Element) evaluateXPath(doc, "/p:policy/calDetails", XPathConstants.NODE);
        if (contribDetails == null) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.NotAContributorPolicy"));
        }

        String id = getAttribute(contribDetails, ATTRIBUTE_ID);

        String name = getAttribute(contribDetails, ATTRIBUTE_CAL_TYPE);

        ContributorLicensePolicy policy = new ContributorLicensePolicy(id, name);

        extractCommonAttributes(contribDetails, policy);

        // Falls back to the id when purchaseId is absent: with id "abc" and no purchaseId
        // attribute, the purchase id becomes "abc".
        String purchaseId = getAttribute(contribDetails, ATTRIBUTE_PURCHASE_ID);
        if (purchaseId == null) {
            purchaseId = id;
        }
        policy.setPurchaseId(purchaseId);

        // The count attributes are passed on as raw strings; an absent attribute passes null, and
        // any conversion is left to the policy.
        String maxContributorsString = getAttribute(contribDetails, ATTRIBUTE_MAX_CALS);
        policy.setMaxUsers(maxContributorsString);

        String freeContributorsString = getAttribute(contribDetails, ATTRIBUTE_INCLUDED_CALS);
        policy.setFreeUsers(freeContributorsString);

        String maxEvalContributorsString = getAttribute(contribDetails, ATTRIBUTE_MAX_EVALUATION_CALS);
        policy.setMaxEvaluationUsers(maxEvalContributorsString);

        String inheritsRules = getAttribute(contribDetails, ATTRIBUTE_INHERITS_FROM);
        // Set only when the attribute is present, so otherwise the policy keeps whatever inherit
        // setting it starts with.
        if (inheritsRules != null) {
            policy.setInhertFrom(inheritsRules);
        }

        String defaultValue = getAttribute(contribDetails, ATTRIBUTE_DEFAULT);
        // Boolean.parseBoolean returns true only for "true" in any letter case; an absent
        // attribute (null) or any other text gives false.
        policy.setDefault(Boolean.parseBoolean(defaultValue));

        String functionalValue = getAttribute(contribDetails, ATTRIBUTE_FUNCTIONAL);
        policy.setFunctional(Boolean.parseBoolean(functionalValue));

        String coutedInServerLimitValue = getAttribute(contribDetails, ATTRIBUTE_COUNTED_IN_SERVER_LIMIT);
        policy.setCountedInServerLimit(Boolean.parseBoolean(coutedInServerLimitValue));

        String floatingValue = getAttribute(contribDetails, ATTRIBUTE_FLOATING);
        policy.setFloating(Boolean.parseBoolean(floatingValue));

        // Queried from the document root, not relative to contribDetails; each
        // compatibleServerEdition element adds its id in document order, or null if it has no id.
        NodeList compatibleServers = (NodeList) evaluateXPath(doc, "/p:policy/calDetails/compatibleServerEdition", XPathConstants.NODESET);
        for (int i = 0; i < compatibleServers.getLength(); i++) {
            Element compatibleServer = (Element) compatibleServers.item(i);
            String serverId = getAttribute(compatibleServer, ATTRIBUTE_ID);
            policy.addCompatibleServer(serverId);
        }

        // Rules are read last, through the same helper that server policies use.
        addRules(policy, doc);

        return policy;
    }

    /**
     * Fills the attributes and child elements that both policy kinds share; the XPath paths here
     * are relative to the given details element.
     */
    private void extractCommonAttributes(Element policyDetails, LicensePolicy policy) throws InternalRepositoryException {

        String description = getAttribute(policyDetails, ATTRIBUTE_DESCRIPTION);
        policy.setDescription(description);

        String productName = getAttribute(policyDetails, ATTRIBUTE_PRODUCT_NAME);
        policy.setProductName(productName);

        String editionName = getAttribute(policyDetails, ATTRIBUTE_EDITION_NAME);
        policy.setEditionName(editionName);

        String variantName = getAttribute(policyDetails, ATTRIBUTE_VARIANT_NAME);
        policy.setVariantName(variantName);

        String buyURL = getAttribute(policyDetails, ATTRIBUTE_BUYURL);
        policy.setBuyURL(buyURL);

        String infoURL = getAttribute(policyDetails, ATTRIBUTE_INFOURL);
        policy.setInfoURL(infoURL);

        DatatypeFactory datatypeFactory;
        try {
            // A new DatatypeFactory is created on every call; it converts the expiration text into
            // date and duration values.
            datatypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            // should never happen
            throw new InternalRepositoryException(Messages.getServerString("PolicyFileParser.XMLDatatypeFactoryCreationFailed"), e);
        }

        // The text must use XML Schema date/time form; newXMLGregorianCalendar throws
        // IllegalArgumentException otherwise, and this method does not catch it.
        Node expirationDateNode = (Node) evaluateXPath(policyDetails, "./expirationDate", XPathConstants.NODE);
        if (expirationDateNode != null) {
            XMLGregorianCalendar calendar = datatypeFactory.newXMLGregorianCalendar(expirationDateNode.getTextContent());
            Date date = calendar.toGregorianCalendar().getTime();

            policy.setLicense(new DateBasedTrialLicense(policy.getId(), date));
        }

        Node expirationPeriodNode = (Node) evaluateXPath(policyDetails, "./expirationPeriod", XPathConstants.NODE);
        // Checked after the date, so if both elements are present setLicense is called twice,
        // first with the date-based license and then with the duration-based one.
        if (expirationPeriodNode != null) {
            // Parsed as an XML Schema duration; for example, P30D gives a thirty-day Duration.
            Duration duration = datatypeFactory.newDuration(expirationPeriodNode.getTextContent());
            policy.setLicense(new DurationBasedTrialLicense(policy.getId(), duration));
        }

        NodeList nodes = (NodeList) evaluateXPath(policyDetails, "./requiredBundle", XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element requiredBundleElement = (Element) nodes.item(i);
            // Element.getAttribute returns an empty string rather than null when the attribute is
            // absent, unlike the getAttribute helper in this class.
            String bundleId = requiredBundleElement.getAttribute("id");
            String bundleVersionPattern = requiredBundleElement.getAttribute("version");
            // VersionRange reads OSGi range syntax; for example, [1.0,2.0) means 1.0 inclusive up
            // to 2.0 exclusive.
            VersionRange range = new VersionRange(bundleVersionPattern);

            RequiredBundle requiredBundle = new RequiredBundle(bundleId, range);
            policy.addRequiredBundle(requiredBundle);
        }
    }

    private ServerLicensePolicy parserServerPolicyDocument(Document doc) throws TeamRepositoryException {
        // A null result means the document has no serverDetails element, for example a contributor
        // policy.
        Element serverDetails = (Element) evaluateXPath(doc, "/p:policy/serverDetails", XPathConstants.NODE);
        if (serverDetails == null) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.NotAServerPolicy"));
        }

        String id = getAttribute(serverDetails, ATTRIBUTE_ID);
        ServerLicensePolicy policy = new ServerLicensePolicy(id);

        extractCommonAttributes(serverDetails, policy);

        // Server policies use maxUsers where contributor policies use maxCALs; both reach
        // setMaxUsers as raw strings.
        String maxContributorsString = getAttribute(serverDetails, ATTRIBUTE_MAX_USERS);
        policy.setMaxUsers(maxContributorsString);

        addRules(policy, doc);

        return policy;
    }

    private void addRules(LicensePolicy policy, Document document) throws TeamRepositoryException {
        // Visits every element child of rules in document order and skips any child that is
        // neither operation nor operationPattern.
        NodeList nodeList = (NodeList) evaluateXPath(document, "/p:policy/rules/*", XPathConstants.NODESET);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            // With namespace awareness, getNodeName returns the qualified name, so only unprefixed
            // rule elements match.
            if (ELEMENT_OPERATION.equals(node.getNodeName())) {
                String id = getAttribute(node, ATTRIBUTE_ID);
                String allow = getAttribute(node, ATTRIBUTE_ALLOW);
                // A missing allow attribute parses as false, so such a rule denies.
                policy.addOperationRule(new OperationRule(id, Boolean.parseBoolean(allow)));
            } else if (ELEMENT_OPERATION_PATTERN.equals(node.getNodeName())) {
                String idPattern = getAttribute(node, ATTRIBUTE_ID_PATTERN);
                String allow = getAttribute(node, ATTRIBUTE_ALLOW);
                policy.addOperationRule(new OperationPatternRule(idPattern, Boolean.parseBoolean(allow)));
            }
        }
    }

    /**
     * Returns null for an absent attribute, unlike Element.getAttribute; this lets callers such as
     * the purchaseId fallback tell an absent attribute from an empty one.
     */
    private String getAttribute(Element element, String attribute) {
        Attr attributeNode = element.getAttributeNode(attribute);
        if (attributeNode == null) {
            return null;
        }
        return attributeNode.getValue();
    }

    /**
     * Binds only prefix p to the license namespace URI, for use in the XPath queries above.
     */
    public class PolicyNamespaceContext implements NamespaceContext {
        private static final String PREFIX = "p";
        private static final String URI = "http://www.ibm.com/team/license";

        /**
         * Any other prefix maps to the empty string, meaning no namespace.
         */
        public String getNamespaceURI(String prefix) {
            if (prefix.equals(PREFIX)) {
                return URI;
            }
            return "";
        }

        /**
         * Reverse lookup: only the license URI maps back to p, and any other URI returns null.
         */
        public String getPrefix(String namespace) {
            if (namespace.equals(URI)) {
                return PREFIX;
            }
            return null;
        }

        public Iterator getPrefixes(String namespace) {
            return null;
        }

    }

}
