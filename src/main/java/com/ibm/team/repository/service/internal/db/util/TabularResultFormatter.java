/*
 * Renders a list of rows as a fixed-width text table, with an optional boxed title line above it.
 * toStrings first sizes each column to its name, then widens it to the longest cell; int[] rows
 * are turned into String[] and Object[] rows are passed through. printColumnsOn then writes a
 * rule, the padded name row, another rule and one numbered line per row. printDataOn runs these
 * steps on the stored header and data set, so column names must be set first and every row needs
 * at least as many cells as there are names.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.IntArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class to format a table of Strings.
 * 
 * Column names are supplied when constructing an instance of this class.
 * 
 * Data points are String[] or int[] in the data set collection.
 */
public class TabularResultFormatter
  implements IDbUtilStrings
{

  private String[] fColumnNames;
  /**
   * Per-column widths. Each toStrings call rebuilds this array, and intDataOn and dataOn then
   * widen it in place, so those two depend on toStrings having sized it first.
   */
  private int[] fFieldSizes;
  private List fDataSet;
  private String fHeader;


  public TabularResultFormatter(String[] colNames, String aHeader, List dataSet)
  {
    super();
    header(aHeader);
    setColumnNames(colNames);
    dataSet(dataSet);
  }


  public TabularResultFormatter(String[] colNames, List dataSet)
  {
    super();
    setColumnNames(colNames);
    dataSet(dataSet);
  }


  public TabularResultFormatter()
  {
    super();
  }


  public TabularResultFormatter(String[] colNames)
  {
    super();
    setColumnNames(colNames);
  }


  public String[] getColumnNames()
  {
    return fColumnNames;
  }


  public void setColumnNames(String[] names)
  {
    fColumnNames = names;
  }


  public int[] fieldSizes()
  {
    return fFieldSizes;
  }


  public void fieldSizes(int[] sizes)
  {
    fFieldSizes = sizes;
  }


  public void dataSet(List aSet)
  {
    fDataSet = aSet;
  }


  public List dataSet()
  {
    // Creates an empty list on first use, so printing without a data set still writes the column
    // header with no rows.
    if (fDataSet == null)
    {
      fDataSet = new ArrayList();
    }
    return fDataSet;
  }


  public void intDataOn(List aList, List data)
  {
    String[] md = getColumnNames();
    int numberOfColumns = md.length;
    Iterator it = data.iterator();

    while (it.hasNext())
    {
      int[] each = (int[]) it.next();
      String[] anArray = new String[numberOfColumns];
      for (int i = 0; i < numberOfColumns; i++)
      {
        anArray[i] = new Integer(each[i]).toString();
        fieldSizes()[i] =
          Math.max(anArray[i] == null ? 4 : anArray[i].length(), fieldSizes()[i]);
      }
      aList.add(anArray);
    }
  }


  public void dataOn(List aList, List data)
  {
    String[] md = getColumnNames();
    int numberOfColumns = md.length;
    Iterator it = data.iterator();

    while (it.hasNext())
    {
      Object[] each = (Object[]) it.next();
      for (int i = 0; i < numberOfColumns; i++)
      {
        Object aPoint;
        // A null cell is measured as the text "null", which matches what printColumnsOn prints for
        // it.
        if (each[i] == null)
        {
          aPoint = "null";
        }
        else
        {
          aPoint = each[i];
        }
        fieldSizes()[i] =
          Math.max(each == null ? 4 : aPoint.toString().length(), fieldSizes()[i]);
      }
      aList.add(each);
    }
  }


  public List toStrings(List dataSet)
  {
    List aList = new ArrayList();

    String[] md = getColumnNames();
    int numberOfColumns = md.length;

    int[] fieldSize = new int[numberOfColumns];
    for (int i = 0; i < numberOfColumns; i++)
    {
      fieldSize[i] = md[i].length();
    }
    fieldSizes(fieldSize);

    // The widths are set from the names before this early return, so an empty data set still
    // yields a correctly sized header.
    if (dataSet.isEmpty())
    {
      return aList;
    }

    // Only the first row decides the type, so all rows are treated as int[] or all as Object[].
    if (dataSet.get(0) instanceof int[])
    {
      intDataOn(aList, dataSet);
    }
    else
    {
      dataOn(aList, dataSet);
    }

    return aList;
  }


  public void printHeaderOn(StringBuffer b, String header)
  {
    if (header() == null)
    {
      return;
    }

    int w = header().length();
    // The rule is w + 4 wide so that, with lineOn's leading space, it matches " | " plus the
    // header plus " |".
    lineOn(b, w + 4);
    b.append(" |").append(" ").append(header()).append(" |");
  }


  public void printColumnsOn(StringBuffer b, List data)
  {
    Iterator it = data.iterator();
    int[] fieldSizes = fieldSizes();
    String[] names = getColumnNames();
    int numberOfColumns = fieldSizes.length;

    // Each column takes three characters for " | " plus its width, and the 8-wide row-number
    // column plus the trailing " |" add 13 more; lineOn adds one leading space. For widths 4 and
    // 3, w = 7 + 7 = 14, the rule is 1 + 25 = 26 characters, and a row is 11 + 7 + 6 + 2 = 26.
    int w = 3 * numberOfColumns + 1;
    w += new IntArray(fieldSizes).sum();

    lineOn(b, w + 11);

    // Label the column rows
    appendWithPadOnLeft(b, "", 8);
    for (int i = 0; i < numberOfColumns; i++)
    {
      appendWithPadOnRight(b, names[i], fieldSizes[i]);
    }
    b.append(" |");

    lineOn(b, w + 11);

    int n = 1;
    while (it.hasNext())
    {
      appendWithPadOnLeft(b, new Integer(n++).toString(), 8);
      Object[] columns = (Object[]) it.next();
      for (int i = 0; i < numberOfColumns; i++)
      {
        appendWithPadOnRight(b, columns[i] == null ? "null" : columns[i].toString(), fieldSizes[i]);
      }
      b.append(" |").append("\n");
    }
  }


  public void lineOn(StringBuffer b, int width)
  {
    b.append("\n").append(" ");
    for (int i = 0; i < width; i++)
    {
      b.append("=");
    }
    b.append("\n");
  }


  public void appendWithPadOnRight(StringBuffer aBuffer, String aString, int aSize)
  {
    aBuffer.append(" |").append(" ").append(aString);
    // A value longer than aSize is written whole without padding, so that row runs past the rule.
    int j = aSize - (aString == null ? 4 : aString.length());
    if (j > 0)
    {
      for (int i = 0; i < j; i++)
      {
        aBuffer.append(" ");
      }
    }
    else
    {
      return;
    }
  }


  public void appendWithPadOnLeft(StringBuffer aBuffer, String aString, int aSize)
  {
    aBuffer.append(" |").append(" ");
    int j = aSize - (aString == null ? 4 : aString.length());
    if (j > 0)
    {
      for (int i = 0; i < j; i++)
      {
        aBuffer.append(" ");
      }
    }
    aBuffer.append(aString);
  }


  public String toDataSting()
  {
    StringBuffer b = new StringBuffer();
    printDataOn(b);
    return b.toString();
  }


  public void printDataOn(StringBuffer b)
  {
    printHeaderOn(b, header());
    printColumnsOn(b, toStrings(dataSet()));
  }


  public String header()
  {
    return fHeader;
  }


  public void header(String aHeader)
  {
    fHeader = aHeader;
  }

}
