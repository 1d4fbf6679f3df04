package com.ibm.team.repository.migration.internal.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.eclipse.emf.ecore.xml.type.AnyType;
import org.xml.sax.helpers.DefaultHandler;

public class MigrationXMLResourceImpl extends XMLResourceImpl
{
  /**
   * Creates an instance of the resource.
   */
  public MigrationXMLResourceImpl()
  {
    super();
  }

  /**
   * Creates an instance of the resource with the specified URI.
   */
  public MigrationXMLResourceImpl(URI uri)
  {
    super(uri);
  }

  /**
   * Loads with the migration XML helper and a lenient SAX handler, so stored values that no longer
   * fit the current model do not abort the load.
   */
  protected XMLLoad createXMLLoad() {
    return new XMLLoadImpl(new MigrationXMLHelperImpl(this)) {
      protected DefaultHandler makeDefaultHandler() {
        return new SAXXMLHandler(resource, helper, options) {
          // Any RuntimeException from setting the value, such as a type mismatch or a feature that
          // does not accept it, is caught here instead of ending the parse.
          protected void setFeatureValue(EObject object, EStructuralFeature feature, Object value, int position) {
            try {
              helper.setValue(object, feature, value, position);
            } catch (RuntimeException e) {
              // the value cannot be set on the feature, so it is kept as an
              // extension of the object instead
              AnyType anyType = getExtension(object);
              // Creates or reuses a feature with the same name on the extension so the raw value
              // is preserved in mixed content.
              EStructuralFeature f = getFeature(anyType, null, feature.getName(), true);
              anyType.getMixed().add(f, value);
            }
          }

          // Overridden as a no-op so header information from the document is skipped.
          protected void recordHeaderInformation() {
            // header information is not recorded
          }
        };
      }
    };
  } 
}
