/*
 * Serves an HTML page listing the relational mapping of each registered item type. perform_GET
 * asks IMappingService for each type's ItemTableMap and prints each distinct map once, under a
 * heading with its item class name. Recursive writers then walk the map's column maps, feature
 * maps, child tables and subclass contributions, one indent level deeper per nesting step, and
 * list the table's primary key and indices. All entries go through write, which indents with
 * non-breaking spaces and HTML-escapes each value's toString text.
 */
package com.ibm.team.repository.service.internal.rdbmap.util;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MappingDisplayService extends TeamRawService implements IMappingDisplayService{
   
   @Override
   public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
      ServletOutputStream out = response.getOutputStream();
      out.println("<style type=\"text/css\">");
      out.println("</style>");
      
      // Several item types can share one ItemTableMap, and this set makes each map appear once, at
      // the first type that yields it in the order the registry returns types.
      Set<ItemTableMap> displayedItems = new HashSet<ItemTableMap>();

      IMappingService mappingService = getService(IMappingService.class);
      for (IItemType type : IItemType.IRegistry.INSTANCE.getAllItemTypes()) {
         ItemTableMap map = mappingService.getTableMapFor(type);
         // Types without a table map are skipped.
         if(map != null && !displayedItems.contains(map)) {
            displayedItems.add(map);
            
            out.println("<div>");
            
            out.println("<h2>"+map.getItemClass().getName() + "</h2>");
            out.println("<div>");
            writeItemTableMap(map, out);
            out.println("</div>");
            
            out.println("</div>");
         }
      }
   }

   /**
    * Each level prints four non-breaking spaces, except the last, which prints a + marker. For
    * indent 3 that means two plain blocks followed by the + block; indent 0 prints no prefix.
    */
   private void write(Object value, ServletOutputStream out, int indent) throws IOException {
      for(int i=0;i<indent;i++) {
         if(i == indent -1) {
            out.print("&nbsp;&nbsp;&nbsp;+&nbsp;");            
         } else {
            out.print("&nbsp;&nbsp;&nbsp;&nbsp;");
         }
      }
      
      String stringValue = value.toString();
      // The & must be escaped first; done after < and >, it would turn the new &lt; and &gt; into
      // &amp;lt; and &amp;gt;.
      stringValue = stringValue.replace("&", "&amp;");
      stringValue = stringValue.replace("<", "&lt;");
      stringValue = stringValue.replace(">", "&gt;");
      out.print(stringValue);
      out.println("</br>");
      
   }

   private void writeItemTableMap(ItemTableMap tableMap, ServletOutputStream out) throws IOException {
      // The table line sits at indent 1 and its contents at indent 2. The key and indices are
      // passed depth 1 because writeIndicies adds one, which also places them at indent 2.
      write(tableMap,out,1);
      writeChildren(tableMap,out, 2);
      writeIndicies(tableMap,out,1);
   }

   /**
    * Writes the primary key first, then each index in the table's order, all at depth+1.
    */
   private void writeIndicies(TableMap tableMap, ServletOutputStream out,int depth) throws IOException {
      Key primaryKey = tableMap.getTable().getPrimaryKey();
      write(primaryKey, out, depth +1);
      
      List<Index> indicies = tableMap.getTable().getIndices();
      for(Index index: indicies) {
         write(index, out, depth +1);
      }
   }

   /**
    * A child table shows only its column maps, key and indices, each one level below the table
    * line; its feature maps are not walked here.
    */
   private void writeChildTableMap(ChildTableMap tableMap, ServletOutputStream out,
         int indent) throws IOException {
      
      write(tableMap,out,indent);
      
      writeColumnMaps(tableMap, out, indent+1);
      
      writeIndicies(tableMap, out, indent);
      
   }

   /**
    * This recursive step is shared by item tables, feature maps and subclass contributions. It
    * writes column maps, then feature maps, then subclass contributions, all at the same indent.
    */
   private void writeChildren(AbstractORMap parent, ServletOutputStream out, int indent) throws IOException {
      writeColumnMaps(parent,out, indent);
      writeFeatureMaps(parent,out, indent);

      writeSubclassContributionMaps(parent,out, indent);
   }

   private void writeColumnMaps(AbstractORMap parent, ServletOutputStream out, int indent) throws IOException {
      List colMaps = parent.getColumnMaps();
      for(int i=0;i<colMaps.size();i++) {
         write(colMaps.get(i),out,indent);
      }
   }
   
   private void writeFeatureMaps(AbstractORMap parent, ServletOutputStream out,int indent) throws IOException {
      List featureMaps = parent.getFeatureMaps();
      FeatureMap featureMap = null;
      for(int i=0;i<featureMaps.size();i++) {
         featureMap = (FeatureMap)featureMaps.get(i);
         write(featureMap,out,indent);
         // A many-valued feature owns a child table. That table and the owning relationship are
         // printed one level below the feature, before the feature's own nested maps.
         if (featureMap.isMany()) {
            writeChildTableMap(((MultivaluedFeatureMap)featureMap).getChildTableMap(),out,indent + 1);
            write(((MultivaluedFeatureMap)featureMap).getOwningRelationship(),out,indent + 1);
         } 
         writeChildren(featureMap, out, indent + 1);         
      }
   }
   
   private void writeSubclassContributionMaps(AbstractORMap parent, ServletOutputStream out,int indent) 
   throws IOException
   {
      List subclassContributions = parent.getSubclassContributions();
      SubclassContributionMap subclassContribution = null;
      for(int i=0;i<subclassContributions.size();i++) {
         subclassContribution = (SubclassContributionMap)subclassContributions.get(i);
         write(subclassContribution,out,indent);
         // Each contribution's nested maps go one level deeper, so nesting in the subclass
         // hierarchy shows up as indentation.
         writeChildren(subclassContribution, out, indent + 1);         
      }
   }
   
}
