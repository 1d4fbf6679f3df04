package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;

/**
 * Base class for factories that create save objects.
 */
public class SaveObjectFactory implements IDataAccessConstants
{
  /**
   * Cached EMF attribute; used to look up the nested item id feature map of a handle-valued
   * reference.
   */
  final static EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
  final static EAttribute STATE_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
  
  
  protected SaveObjectFactory()
  {
    super();
  }

  /**
   * Create savers for the contained features.
   * 
   * @param collector ISaveObject's may be added directly to this collector.
   * @throws InternalRepositoryException
   */
  public static void createSaveEObjectFeatures(WriterCollector collector)
    throws InternalRepositoryException
  {
    List features = collector.getMap().getFeatureMaps(collector.getEClass());
    createSaveEObjectFeatures(features, collector);
  }

  /**
   * Turn each embeded ISaveObject into individual savers and add them to the
   * parentCollector.
   * 
   * @param inlinedHelper Contains the ISaveObject's. Don't add the
   *        IJavaSaveObject's or the IJavaDeleteObject directly to the
   *        parentCollector.
   * @param parentCollector
   * @throws InternalRepositoryException
   */
  public static void createSaveEObjectFeatures(SingleValuedFeatureMap inlinedHelper, 
    WriterCollector parentCollector)
    throws InternalRepositoryException
  {
    List features = inlinedHelper.getFeatureMaps();
    createSaveEObjectFeatures(features, parentCollector);
  }

  /**
   * Multivalued features become collection savers and single-valued ones become feature savers, in
   * list order. Each saver binds to the index its column got when added, so the order of this list
   * decides the parameter positions.
   */
  private static void createSaveEObjectFeatures(List featureMaps, WriterCollector collector) 
    throws InternalRepositoryException
  {
    FeatureMap featureMap = null;
    ISaveCollection collectionSaver = null;
    ISaveFeature featureSaver = null;

    for(int i = 0; i < featureMaps.size(); i++)
    {
      featureMap = (FeatureMap)featureMaps.get(i);
      if(featureMap.isMany())
      {
        collectionSaver = createSaveCollection((MultivaluedFeatureMap)featureMap, collector);
        collector.addCollectionSaver(collectionSaver);
      }
      else
      {
        featureSaver = createSaveScalarFeature((SingleValuedFeatureMap) featureMap, collector);
        collector.addFeatureSaver(featureSaver);
      }
    }
  }

  protected static ISaveFeature createSaveScalarFeature(SingleValuedFeatureMap featureMap,
    WriterCollector collector)
    throws InternalRepositoryException
  {
    // Kind 0 is a plain attribute. Every other kind is treated as a reference or an embedded
    // object.
    switch(featureMap.getKind().getValue())
    {
      case 0: // attribute
        return createSaveScalarAttribute(featureMap, collector);

      default:
        return createSaveScalarReference(featureMap, collector);
    }
  }

  /**
   * Create Java save objects to save an EObject of type ItemHandle, Handle, or
   * DetachedObject. These objects use a parameterized SQL statement to
   * insert into the given parent maps column.
   * 
   * @param featureMap
   *          A feature map that contains the ItemId and possibly the StateId
   *          features for the ItemHandle object.
   * @param collector Each of the columns and values are added to the appropriate
   * collector. The value of the itemId or stateId is readable as well.
   * @throws InternalRepositoryException
   */
  private static ISaveFeature createSaveScalarReference(
    SingleValuedFeatureMap featureMap, WriterCollector collector)
    throws InternalRepositoryException
  {
    // Savers created below are gathered on these pushed levels instead of the parent's lists. They
    // are popped into the SaveEmbeddedEObject, so each push must stay paired with a pop after the
    // switch.
    collector.pushEmbeddedSaversForInlinedFeature();
    collector.pushEmbeddedCollectionsForInlinedFeature();
    switch(featureMap.getKind().getValue())
    {
      // Handle-like kinds store only the referenced item id column in the parent row.
      case 1:
      case 2:
      case 3:
        FeatureMap nestedItemId = featureMap.getFeatureMap(ITEM_ID_ATTR); 
        int index = collector.addColumnToSet(nestedItemId.getFirstAttributeColumn());
        ISaveFeature saveItemId = SaveFeatureFactory.createSaveAttribute(nestedItemId, index);
        collector.addFeatureSaver(saveItemId);
        // For an abstract reference type, the concrete type is also written to the discriminator
        // column, which takes the next parameter index.
        if (featureMap.isAbstractReferenceType()) {
          ColumnMap discriminator = featureMap.getReferenceDiscriminatorColumn();
          index = collector.addColumnToSet(discriminator);
          ISaveFeature saveType = new SaveItemType(discriminator, index);
          collector.addFeatureSaver(saveType);
        }
        break;
      default:
        // Embedded objects recurse, so their columns are added to the same parent row.
        createSaveEObjectFeatures(featureMap, collector);
    }
    List<ISaveFeature> featureSavers = collector.popEmbeddedSavers();
    List<ISaveCollection> collectionSavers = collector.popEmbeddedCollections();
    return new SaveEmbeddedEObject(featureMap, featureSavers, collectionSavers);
  }

  /**
   * Create a Java save object to save an EObject of type of EAttribute that is
   * mapped to a single table column. These objects use a parameterized SQL
   * statement to insert into the given parent maps column.
   * 
   * @param featureMap
   * @param collector
   * @return the saver for the attribute
   */
  private static ISaveFeature createSaveScalarAttribute(FeatureMap featureMap,
    WriterCollector collector)
    throws InternalRepositoryException
  {
    int index = collector.addColumnToSet(featureMap.getFirstAttributeColumn());
    return SaveFeatureFactory.createSaveAttribute(featureMap, index);
  }

  /**
   * Create an ISaveCollection object to save a collection.
   * 
   * @param featureMap
   * @param collector
   * @return the collection saver
   * @throws InternalRepositoryException
   */
  public static ISaveCollection createSaveCollection(MultivaluedFeatureMap featureMap,
    WriterCollector collector)
    throws InternalRepositoryException
  {
    IRowGenerator generator = createSaveCollectionGenerator(featureMap, collector);
    return new SaveCollection(featureMap, generator);
  }

  /**
   *  Create a row generator to save collection rows of the given feature.
   */
  public static IRowGenerator createSaveCollectionGenerator(MultivaluedFeatureMap featureMap,
      WriterCollector collector)
      throws InternalRepositoryException
  {
    switch(featureMap.getKind().getValue())
    {
      case 0:
        // Multivalued attributes are rejected while the savers are built, not when rows are
        // written.
        throw new UnsupportedOperationException("Need to support multivalued attributes.");
      case 1:
      case 2:
      case 3:
        return createSaveHandleCollectionGenerator(featureMap);
      case 4:
        return createSaveHelperCollectionGenerator(featureMap);
      default:
        throw new IllegalArgumentException("Unknown feature kind.");
    }
  }

  /**
   * Create a row generator to insert handle rows into the collection table.
   */
  private static IRowGenerator createSaveHandleCollectionGenerator(MultivaluedFeatureMap featureMap) 
    throws InternalRepositoryException
  {
    // A fresh collector keeps the collection table's columns apart from the parent row's columns.
    WriterCollector collector = new WriterCollector(featureMap);
    addAllColumns(featureMap, collector);
    String stmt = createInsertStatement(collector);
    IRowGenerator generator = new HandleRowGenerator(featureMap, stmt);
    return generator;
  }

  /**
   * The feature map's own columns come first, followed by each child map's columns. This order
   * becomes the column order of the insert statement.
   */
  private static void addAllColumns(MultivaluedFeatureMap featureMap, WriterCollector collector)
      throws InternalRepositoryException
  {
    List columns = featureMap.getColumnMaps();
    collector.addColumnsToSet(columns);
    
    List childMaps = featureMap.getFeatureMaps(collector.getEClass());
    FeatureMap childMap = null;
    for(int i = 0; i < childMaps.size(); i++)
    {
      childMap = (FeatureMap)childMaps.get(i);
      collector.addColumnsToSet(childMap.getColumnMaps());
    }
  }


  /**
   * Create a row generator to insert helper rows into the collection table.
   */
  private static IRowGenerator createSaveHelperCollectionGenerator(MultivaluedFeatureMap featureMap) 
    throws InternalRepositoryException
  {
    WriterCollector collector = new WriterCollector(featureMap);
    // The parent key column is always added first. Root and position columns are optional, and -1
    // tells the HelperRowGenerator that the column is absent.
    int parentIdIndex = collector.addColumnToSet(featureMap.getChildTableMap().getParentKeyColumn());
    ColumnMap rootColumn = featureMap.getChildTableMap().getRootKeyColumn();
    int rootIdIndex = -1;

    if (rootColumn != null) {
      rootIdIndex = collector.addColumnToSet(rootColumn);
    }
    
    int positionIndex = -1;
    ColumnMap positionColumn = featureMap.getChildTableMap().getPositionColumn();
    if (positionColumn != null)
    {
      positionIndex = collector.addColumnToSet(positionColumn);
    }
    
    // The entry's own features are added after the key columns, so their parameter indexes follow
    // those of the keys.
    createSaveEObjectFeatures(collector);
    String sql = createInsertStatement(collector);
    IRowGenerator generator = new HelperRowGenerator(sql, featureMap, collector.getFeatureSavers(),
      collector.getCollectionSavers(), parentIdIndex, rootIdIndex, positionIndex);
    return generator;
  }
    
  /**
   * Create the SQL statement to insert a row into the collector's table.
   */
  protected static String createInsertStatement(WriterCollector collector)
      throws InternalRepositoryException
  {
    // Literals are checked before any SQL text is built.
    collector.checkLiteralConsistency();
    List columnsToSet = collector.getColumnsToSet();
    StringBuffer stmt = new StringBuffer(128);
    stmt.append("INSERT INTO ").append(collector.getMap().getQualifiedName()).append(" ").append("(");
    boolean first = true;
    for(int i = 0; i < columnsToSet.size(); i++)
    {
      String columnName = ((ColumnMap)columnsToSet.get(i)).getDbName();
      if(!first)
      {
        stmt.append(", ");
      }
      else
      {
        first = false;
      }
      stmt.append(columnName);
    }
    stmt.append(") VALUES (");
    first = true;
    ColumnMap aCol = null;
    String literal = null;
    for(int i = 0; i < columnsToSet.size(); i++)
    {
      aCol = (ColumnMap) columnsToSet.get(i);
      // A column with a literal gets that text inlined; any other column gets a "?" placeholder.
      // For example, columns A and B with literal 0 on B give "INSERT INTO T (A, B) VALUES (?,
      // 0)".
      literal = (String) collector.getLiteral(aCol);
      if(!first)
      {
        stmt.append(", ");
      }
      else
      {
        first = false;
      }
      if(literal == null)
      {
        stmt.append("?");
      }
      else
      {
        stmt.append(literal);
      }
    }
    stmt.append(")");
    return stmt.toString();
  }

}
