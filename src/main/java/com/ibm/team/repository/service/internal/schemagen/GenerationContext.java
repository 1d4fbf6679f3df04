/*
 * Builds the logical-to-database schema model for one model package, classifies its classes into
 * item, handle and built-in kinds, reads annotation properties, and hands out schema-unique table
 * and index names. The constructor builds a DataTypeMapper from the mapping service's database
 * provider, and createSchema asks the same service for the physical schema name of the package
 * URI. Annotation lookups all funnel through primGetProperty, and declared indices go from
 * getDeclaredIndices through parseIndices to parseIndex. The name-generation methods share one set
 * of names per context, so table and index names are checked against each other.
 */
package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class GenerationContext implements ISchemaGenConstants {

    /**
     * Model classes from the repository package, compared by identity or through isSuperTypeOf in
     * the type tests below.
     */
    public static final EClass ITEM_HANDLE = RepositoryPackage.eINSTANCE.getItemHandle();
    public static final EClass ITEM = RepositoryPackage.eINSTANCE.getItem();
    public static final EClass SIMPLEITEM_HANDLE = RepositoryPackage.eINSTANCE
            .getSimpleItemHandle();
    public static final EClass SIMPLEITEM = RepositoryPackage.eINSTANCE
            .getSimpleItem();
    public static final EClass MANAGED_ITEM = RepositoryPackage.eINSTANCE
            .getManagedItem();
    public static final EClass MANAGED_ITEM_HANDLE = RepositoryPackage.eINSTANCE
            .getManagedItemHandle();
    public static final EClass AUDITABLE_HANDLE = RepositoryPackage.eINSTANCE
            .getAuditableHandle();
    public static final EClass AUDITABLE = RepositoryPackage.eINSTANCE
            .getAuditable();
    public static final EClass UNMANAGED_ITEM_HANDLE = RepositoryPackage.eINSTANCE
            .getUnmanagedItemHandle();
    public static final EClass UNMANAGED_ITEM = RepositoryPackage.eINSTANCE
            .getUnmanagedItem();
    public static final EClass HELPER = RepositoryPackage.eINSTANCE.getHelper();

    private final static IndexDescriptor[] NO_INDICES = new IndexDescriptor[0];
    /**
     * Used by matches(), which needs the whole string; since dot does not match line terminators
     * here, a value containing a newline is rejected.
     */
    private final static Pattern INDICES_FORMAT = Pattern.compile(".*"); //$NON-NLS-1$
    private final static Pattern SEMICOLON_SPLITTER = Pattern
            .compile("\\;"); //$NON-NLS-1$
    /**
     * Group 1 is everything before the first '{' (name and options), and group 2 is the text up to
     * the last '}', which may be followed only by whitespace.
     */
    private final static Pattern INDEX_DECLARE_PATTERN = Pattern
            .compile("^([^{]*?)\\{(.*?)\\}\\s*$"); //$NON-NLS-1$
    private final static Pattern COLON_SPLITTER = Pattern.compile("\\:"); //$NON-NLS-1$
    private final static Pattern COMMA_SPLITTER = Pattern.compile("\\,"); //$NON-NLS-1$
    /**
     * Every table and index name returned by asValidIndexName or asValidTableName goes into this
     * one set, so a table name and an index name can never collide within this context.
     */
    private final Set<String> schemaScopedNames = new HashSet<String>(/* initial capacity */100);
    private DataTypeMapper mapper;
    private String logicalSchemaName;
    private IPersistentMappingService mappingService;
    private String packageUri;

    public GenerationContext(IPersistentMappingService mappingService,
            String logicalName, String packageUri) {
        this.mappingService = mappingService;
        this.logicalSchemaName = logicalName;
        this.packageUri = packageUri;
        // The mapper is built once from the provider and reused by getMapper and the
        // name-generation methods.
        mapper = new DataTypeMapper(mappingService.getDbProvider());
    }

    /**
     * Get the initial model for this component.
     * 
     * @return The model for this component.
     */
    public Schema createSchema() throws MappingException {
        Schema schema = RdbFactory.eINSTANCE.createSchema();

        IDbProvider dbProvider = mappingService.getDbProvider();
        schema.setDbProvider(dbProvider);

        // With a single-schema provider the schema is marked virtual, while its logical and
        // database names are still set below.
        if (dbProvider.useSingleSchema()) {
            schema.setVirtual(true);
        }

        schema.setLogicalName(logicalSchemaName);
        try {
            schema.setDbName(getSchemaName());
        } catch (TeamRepositoryException exp) {
            String message = NLS.bind(
                    "Failed to get schema name for packageUri = {0}", //$NON-NLS-1$
                    packageUri);
            // The checked repository exception is wrapped so callers see only MappingException,
            // with the package URI in the message.
            throw new MappingException(message, exp);
        }
        return schema;
    }

    private String getSchemaName() throws TeamRepositoryException {
        return mappingService.getSchemaNameForPackage(packageUri,
                logicalSchemaName);
    }

    public boolean isHandle(EReference ref) {
        return ItemUtil.isHandle(ref);
    }

    public boolean isSubclassable(EReference ref) {
        // do not subclass the client-facing handle interfaces.
        EClass type = ItemUtil.getTargetClassIfFacade(ref);
        // The reference is first resolved from a facade to its target class, and the class counts
        // as subclassable if it is built in or has a same-kind strict subclass in its own package.
        if (isBuiltInItemType(type) || hasSubclassesInSamePackage(type)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the type corresponding to this reference is one of the
     * built in item types (item, item handle, etc.).
     * 
     * @param ref
     *        The reference whose type should be tested.
     * @return true if the type is a built in item type
     */
    public boolean isBuiltInItemType(EReference ref) {
        return isBuiltInItemType(ItemUtil.getTargetClassIfFacade(ref));
    }

    /**
     * Returns true if {@code type} is a built-in item type (item, item handle,
     * etc.).
     * 
     * @param type
     *        The type to check
     * @return <code>true</code> if the type is a built in item type.
     */
    public boolean isBuiltInItemType(EClass type) {
        if (type == ITEM || type == ITEM_HANDLE || type == SIMPLEITEM
                || type == SIMPLEITEM_HANDLE || type == MANAGED_ITEM
                || type == MANAGED_ITEM_HANDLE || type == AUDITABLE
                || type == AUDITABLE_HANDLE || type == UNMANAGED_ITEM
                || type == UNMANAGED_ITEM_HANDLE
                || UNMANAGED_ITEM_HANDLE.isSuperTypeOf(type)) {
            return true;
        }

        return false;
    }

    public boolean hasSubclassesInSamePackage(EClass type) {
        EPackage pkg = type.getEPackage();
        List classifiers = pkg.getEClassifiers();
        EClassifier classifier = null;
        // Returns at the first classifier that is a strict, same-kind subclass, and non-class
        // classifiers such as data types are skipped.
        for (int i = 0; i < classifiers.size(); i++) {
            classifier = (EClassifier)classifiers.get(i);
            if (classifier instanceof EClass) {
                if (isSubclass(type, (EClass)classifier)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSubclass(EClass base, EClass test) {
        // Identity is excluded because EMF's isSuperTypeOf counts a class as its own supertype.
        if (base == test) {
            return false; // reflexive super type relationship not accepted
        }
        if (!base.isSuperTypeOf(test)) {
            // it's not a subclass as determined by emf
            return false;
        }
        if (!isSameKind(base, test)) {
            // the parameter types are of a different kind (isHandle()) than
            // this type.
            return false;
        }

        return true;
    }

    /**
     * True when both classes are handles or neither is, so a handle base never counts an item
     * class as its subclass, and vice versa.
     */
    private boolean isSameKind(EClass typeA, EClass typeB) {
        if (isHandle(typeA)) {
            return isHandle(typeB);
        } else if (isHandle(typeB)) {
            return isHandle(typeA);
        } else {
            return true; // both are item types
        }
    }

    public boolean isHandle(EClass eClass) {
        eClass = ItemUtil.getTargetClassIfFacade(eClass);
        // A handle is a subtype of the item handle class that is not also a subtype of the item
        // class, checked after resolving any facade.
        if (ITEM_HANDLE.isSuperTypeOf(eClass) && !ITEM.isSuperTypeOf(eClass)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isItemOrHandle(EReference ref) {
        EClass eClass = ItemUtil.getTargetClassIfFacade(ref);
        return isItemOrHandle(eClass);
    }

    public boolean isItemOrHandle(EClass eClass) {
        return ITEM_HANDLE.isSuperTypeOf(eClass);
    }
    
    public boolean isSimple(EClass eClass) {
        if (SIMPLEITEM != null && SIMPLEITEM.isSuperTypeOf(eClass)) {
            return true;
        } else {
            return false;
        }        
    }

    public boolean isAuditable(EClass eClass) {
        return AUDITABLE.isSuperTypeOf(eClass);
    }
    
	public boolean isUnmanaged(EClass eClass) {
		return UNMANAGED_ITEM.isSuperTypeOf(eClass);
	}

    /**
     * Returns {@code true} if eClass should be treated as a normal repository
     * item (i.e., it is a subclass of {@link IItem}, but does not include
     * built-in item types, such as {@link IAuditable}, {@link ISimpleItem},
     * {@link IUnmanagedItem}, etc.)
     */
    public boolean isItem(EClass eClass) {
        // Only proper item subtypes qualify, and the five base item classes listed here are
        // excluded even though they descend from ITEM.
        if (ITEM.isSuperTypeOf(eClass) && ITEM != eClass && SIMPLEITEM != eClass
                && AUDITABLE != eClass && UNMANAGED_ITEM != eClass
                && MANAGED_ITEM != eClass) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getProperty(EModelElement element, String stereotype, String propertyName, String defaultValue) {
    	String value = primGetProperty(element, stereotype, propertyName);
    	return value == null ? defaultValue : value;
    }
    
    public String primGetProperty(EModelElement element, String stereotype, String propertyName) {
        EAnnotation ann = element.getEAnnotation(stereotype);
        // Returns null when either the annotation or the key is missing, and getProperty and
        // getBooleanProperty map that null to their own default.
        return ann == null ? null : (String) ann.getDetails().get(propertyName);
    }

    public boolean getBooleanProperty(EModelElement element, String stereotype, String propertyName, boolean defaultValue) {
    	String prop = primGetProperty(element, stereotype, propertyName);
    	// Any present value other than a case-insensitive "true" yields false, so for example
    	// "yes" is read as false, not as the default.
    	return prop == null ? defaultValue : prop.equalsIgnoreCase(Boolean.TRUE.toString());
    }

    public boolean isQueryable(EStructuralFeature feature) {
        // Only the presence of the annotation matters, so an empty queryableProperty annotation
        // still makes the feature queryable.
        EAnnotation ann = feature.getEAnnotation(QUERYABLE_PROPERTY_STEREOTYPE);
        if (ann != null) {
            return true;
        }
        
        return false;
        
    }

    public boolean isUnique(EStructuralFeature feature) {
        // The unique flag is honoured only on features that carry the queryable annotation, and
        // its absence defaults to false.
        if (isQueryable(feature)
                && getBooleanProperty(feature, QUERYABLE_PROPERTY_STEREOTYPE, UNIQUE_PROPERTY, false)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns any indices declared on an item type.  Declared indices are those 
     * that are declared by an index code generation directive.  
     * 
     * @param type The class to get the indices for.
     * @return Zero or more indices.
     * @throws MappingException
     */
    public IndexDescriptor[] getDeclaredIndices(EClass type) throws MappingException {
        String indices = primGetProperty(type, TEAM_CLASS_STEREOTYPE, INDICES_PROPERTY);
        // A missing, empty or whitespace-only indices property returns the shared empty array
        // instead of a new one.
        if (indices == null || indices.trim().length() == 0) {
            return NO_INDICES;
        } else {
            return parseIndices(indices);
        }
    }

    private IndexDescriptor[] parseIndices(String propertyValue) throws MappingException {
        if (!matchesPattern(propertyValue)) {
            throw new MappingException("indices attribute does not match expected pattern.\n"); //$NON-NLS-1$
        }

        // Pattern.split drops trailing empty strings, so "a{x};" gives one definition, but an
        // empty piece in the middle such as "a{x};;b{y}" fails parseIndex and throws.
        String[] indexDefs = SEMICOLON_SPLITTER.split(propertyValue);

        IndexDescriptor[] result = new IndexDescriptor[indexDefs.length];
        for (int i = 0; i < indexDefs.length; i++) {
            result[i] = parseIndex(indexDefs[i]);
        }

        return result;
    }

    /**
     * Processes an index declaration and returns its descriptor: see
     * {@code IndexDescriptor}.
     * 
     * @param string
     *        The index declaration as a string
     * @return The index descriptor
     * @throws MappingException 
     */
    private IndexDescriptor parseIndex(String string) throws MappingException {
        String name = null;
        boolean unique = false;
        Matcher matcher = INDEX_DECLARE_PATTERN.matcher(string);
        // For example "byName : unique { a, b }" matches with group 1 "byName : unique " and group
        // 2 " a, b", while text with no braces throws here.
        if (!matcher.find()) {
            throw new MappingException(NLS.bind(
                    "The index declaration \"{0}\" does not fit the required format '''optional1 : optional1 { attrib1, attrib2, ... }'''",//$NON-NLS-1$
                    string));
        }

        String optionals = matcher.group(1);
        String columnDefs = matcher.group(2);
        // Splitting an empty option string yields one empty piece, so "{ a }" reaches the
        // single-piece branch with an empty first piece and gets no name.
        String[] optionalPieces = COLON_SPLITTER.split(optionals);

        if (optionalPieces.length > 0) {
            String firstPiece = optionalPieces[0].trim();
            if (optionalPieces.length == 1) {
                // A lone option that equals UNIQUE is taken as a nameless unique index and
                // rejected, because a unique index needs the name:UNIQUE form.
                if (UNIQUE.equalsIgnoreCase(firstPiece)) {
                    throw new MappingException(
                            "Unique indicies require a name"); //$NON-NLS-1$
                } else {
                    if (firstPiece.length() > 0) {
                        name = firstPiece;
                    }
                }

            } else {
                if (firstPiece.length() > 0) {
                    name = firstPiece;
                }

                // The second piece turns uniqueness on only when it equals UNIQUE, ignoring case;
                // any other text, and any third or later piece, is ignored.
                String secondOpt = optionalPieces[1].trim();
                if (UNIQUE.equalsIgnoreCase(secondOpt)) {
                    unique = true;
                }
            }
        }

        // The name has been trimmed already, so only an inner space or a comma makes it invalid,
        // for example "by name".
        if (name != null && (name.indexOf(' ') != -1 || name.indexOf(',') != -1)) {
            throw new MappingException(
                    NLS.bind(
                            "The index name \"{0}\" is not valid",//$NON-NLS-1$
                            name));
        }

        IndexDescriptor result = new IndexDescriptor();
        result.setName(name);
        result.setUnique(unique);

        // Each column is trimmed, and "{}" yields a single empty column name because splitting an
        // empty string returns one element.
        String[] cols = COMMA_SPLITTER.split(columnDefs);
        for (int i = 0; i < cols.length; i++) {
            result.addColumn(cols[i].trim());
        }

        return result;
    }

    private boolean matchesPattern(String indices) {
        return INDICES_FORMAT.matcher(indices).matches();
    }

    /**
     * Given an EClass, finds its supertype that is neither a handle nor an
     * interface.
     * @param eClass
     * @return the non-handle, non-interface supertype, or null if there is none.
     * @throws MappingException if there is more than one such supertype.
     */
    public EClass getLogicalSupertype(EClass eClass) throws MappingException {
    	
        List<EClass> supertypes = eClass.getESuperTypes();
        EClass supertype = null;
        
        // Handle supertypes and interfaces are skipped, leaving at most one concrete class
        // supertype; a second one throws, and finding none returns null.
        for (int i = 0; i < supertypes.size(); i++) {
            EClass possibleSupertype = (EClass) supertypes.get(i);
            if (!isHandle(possibleSupertype) && !possibleSupertype.isInterface()) {
                if (supertype != null) {
                    String message = NLS.bind(
                            "The class \"{0}\" has more than one supertype ({1}) and ({2})", //$NON-NLS-1$
                            eClass.getName(), new Object[] { supertype.getName(),
                                    possibleSupertype.getName() });
                    throw new MappingException(message);
                }

                supertype = possibleSupertype;
            }
        }
        return supertype;
    }

    public DataTypeMapper getMapper() {
        return mapper;
    }
    
    /**
     * Exact identity only, so unlike isBuiltInItemType a subtype of the unmanaged item handle is
     * not built in here.
     */
    public boolean isBuiltin(EClass eClass) {
        if (AUDITABLE == eClass || AUDITABLE_HANDLE == eClass
                || MANAGED_ITEM == eClass || MANAGED_ITEM_HANDLE == eClass
                || ITEM == eClass || ITEM_HANDLE == eClass
                || SIMPLEITEM == eClass || SIMPLEITEM_HANDLE == eClass
                || UNMANAGED_ITEM == eClass || UNMANAGED_ITEM_HANDLE == eClass) {
            return true;
        } else {
            return false;
        }
    }
       
    /////////////////////////////////////////////////////////////////////////////
    // Name Generation
    //  Table and index names must be unique within the schema.  These methods 
    //  provide name conflict resolution at generation-time by remembering the 
    //  names already handed out.
    //
    
    protected Set<String> getUniqueNamesUsed() {
        // The view is read-only but live, so names remembered later show up in views that were
        // handed out earlier.
        return Collections.unmodifiableSet(schemaScopedNames);
    }
    
    protected void rememberUsedUniqueName(String name) {
        schemaScopedNames.add(name);
    }
    
    public String asValidIndexName(String base) {
        // The mapper sees every name already handed out and returns one that avoids them;
        // recording it right after is what keeps later calls from reusing it.
        String name = getMapper().asValidIndexName(logicalSchemaName, base, getUniqueNamesUsed());
        rememberUsedUniqueName(name);
        return name;
    }
    
    public String asValidTableName(String base) {
        // Shares the index name set, so asking for the same base as a table name and then as an
        // index name gets two different names.
        String name = getMapper().asValidTableName(logicalSchemaName, base, getUniqueNamesUsed());
        rememberUsedUniqueName(name);
        return name;        
    }
}
