package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.ArrayIterator;
import com.ibm.team.repository.service.internal.query.crud.util.Bag;
import com.ibm.team.repository.service.internal.query.crud.util.ListWrapper;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A set of data points where the dataPoints can be either Object[], or
 * int[].
 */
public class DataSet implements IDbUtilStrings
{
  final static String ROW = "Row["; // NON-NLS-1
  final static String NOT_INT_DATA_MSG = Messages.getServerString("DataSet.NotIntData"); // NON-NLS-1
  final static String UNSUPPORTED_SORT_MSG = Messages.getServerString("DataSet.UnsupportedSort"); // NON-NLS-1
  final static String UNKNOWN_COLUMN_MSG = Messages.getServerString("DataSet.UnknownColumn"); // NON-NLS-1
  final static String KEY_ALREADY_EXISTS_MSG = Messages.getServerString("DataSet.KeyIndexExists"); // NON-NLS-1
  final static String NO_NAME = "<no name>"; // NON-NLS-1

  public DataSet(String aName, List columns )
  {
    fName = aName;
    fMetadata = columns;
  }

  public DataSet( List columns )
  {
    fMetadata = columns;
  }

  public DataSet( String[] columns )
  {
    fMetadata = Arrays.asList( columns );
  }

  public DataSet(String aName, String[] columns )
  {
    fName = aName;
    fMetadata = Arrays.asList( columns );
  }

  public DataSet( String aName )
  {
    fName = aName;
  }

  public DataSet()
  {
  }

  /*
   * Inner class used to give access to data points by column name. 
   */
  public
  class Row
  {
    private DataSet fDataSet;
  
    private Object  fDataRow;
    
    Row( DataSet aDS, Object aRow )
    {
      dataSet( aDS );
      row( aRow );
    }
  
    public void dataSet( DataSet aDS )
    {
      fDataSet = aDS;
    }
  
    public DataSet dataSet( )
    {
      return fDataSet;
    }
  
    public void row( Object aRow )
    {
      fDataRow = aRow;
    }
  
    public List metadata()
    {
      return dataSet().metadata();
    }
  
    private int position( String aColName )
    {
      return dataSet().position( aColName );
    }
  
    public Object get( String aColName )
    {
      return get( position( aColName ) );
    }
  
    public int getInt( int n )
    {
      if( !isIntArray() )
      {
        throw new RuntimeException( NOT_INT_DATA_MSG );   
      }
      return ((int [])dataRow())[n];
    }
  
    public int getInt( String aCol )
    {
      return getInt( position( aCol ) );
    }
  
    public Object get(int i)
    { 
      if( isIntArray() )
      {
        return new Integer( ((int [])dataRow())[i] );   
      }
      return ((Object [])dataRow())[i];
    }
  
    public void set(int i, Object o)
    {
      ((Object [])dataRow())[i] = o;
    }
  
    public void set(int i, int n)
    {
      ((int [])dataRow())[i] = n;
    }
  
    private Object dataRow()
    {
      return fDataRow;
    }
  
    private boolean isIntArray()
    {
      return dataSet().isIntData();   
    }
  
    public int size()
    {
      if( isIntArray() )
      {
        return ((int [])dataRow()).length;
      }
      return ((Object [])dataRow()).length;
    }
  
    public Iterator iterator()
    {
      // An int[] row is iterated over a boxed copy of its values.
      if( isIntArray() )
      {
        return new ArrayIterator( toArray() );
      }
      return new ArrayIterator((Object[])dataRow());
    }
  
    public int[] toIntArray()
    {
      if( !isIntData() )
      {
        throw new RuntimeException( NOT_INT_DATA_MSG );   
      }
      // The caller gets the live array, so changes write back into the data set.
      return (int[])dataRow();
    }
  
    public Object[] toArray()
    {
      if( isIntData() )
      {
        int n = size();
        Object [] anArray = new Object[n];
        for( int i=0; i<n; i++ )
        {
          anArray[i] = new Integer( getInt( i ) );
        }
        return anArray;
      }
      return (Object[])dataRow();
    }
  
    public boolean compareRows(Row aRow)
    {
      if( aRow == null )
      {
        return false;   
      }
      if( size() != aRow.size() )
      {
        return false;   
      }
      if( isIntArray() )
      {
        for( int i=0; i<aRow.size(); i++ )
        {
          if( getInt( i ) != aRow.getInt( i ) )
          {
            return false;   
          }
        }
        return true;
      }
      for( int i=0; i<aRow.size(); i++ )
      {
        // A null value compares equal only to a null in the other row.
        Object o = get(i);
        if( o == null ? aRow.get(i) != null : !o.equals(aRow.get(i)) )
        {
          return false;   
        }
      }
      return true;
    }
  
    public String toString()
    {
      StringBuffer b = new StringBuffer();
      b.append(ROW);
      int n = size();
      if( isIntArray() )
      {
        for( int i=0; i<n; i++ )
        {
          b.append( getInt(i) );
          if( i<(n-1) )
          {
            b.append(", ");   
          }
        }
      }
      else
      {
        for( int i=0; i<n; i++ )
        {
          b.append( get(i) );
          if( i<(n-1) )
          {
            b.append(", ");
          }
        }
      }
      b.append("]");
      return b.toString();
    }
  
    public void toTabDelimitedStringOn(StringBuffer b)
    {
      int n = size();
      if( isIntArray() )
      {
        for( int i=0; i<n; i++ )
        {
          b.append( getInt(i) );
          if( i<(n-1) )
          {
            b.append("\t");   
          }
        }
      }
      else
      {
        for( int i=0; i<n; i++ )
        {
          b.append( get(i) );
          if( i<(n-1) )
          {
            b.append("\t");
          }
        }
      }
    }
  
    public void printTabDelimitedDataOn(PrintStream out)
    {
      int n = size();
      if( isIntArray() )
      {
        for( int i=0; i<n; i++ )
        {
          out.print( getInt(i) );
          if( i<(n-1) )
          {
            out.print("\t");   
          }
        }
      }
      else
      {
        for( int i=0; i<n; i++ )
        {
          out.print( get(i) );
          if( i<(n-1) )
          {
            out.print("\t");
          }
        }
      }
      out.println();
    }

    public String toTabDelimitedStringOn()
    {
      StringBuffer b = new StringBuffer();
      toTabDelimitedStringOn( b );
      return b.toString();
    }
  }

  /*
   * A comparator implementation used to sort data points based upon
   * the data point value in the specified column. 
   */
  class DataSetComparator implements Comparator
  {
    /**
     * Return the column.  This value is a 0-relative position
     * within the point (row) for the column being compared.
     */
    public int column()
    {
      return fColumn;
    }
  
    public void column(int i)
    {
      fColumn = i;
    }
  
    private int fColumn;
    private boolean fAsc = true;
  
    /**
     * Constructor taking a column
     */
    public
    DataSetComparator(int i)
    {
      column(i);
    }
  
    /**
     * Constructor taking a column and order
     * @param i
     * @param ascFlag
     */
    public
    DataSetComparator(int i, boolean ascFlag)
    {
      column(i);
      asc(ascFlag);
    }
  
    public void asc(boolean aFlag)
    {
      fAsc = aFlag;   
    }
  
    public boolean isAsc()
    {
      return fAsc;
    }
  
    /**
     * This two-argument overload does not override Object.equals and is not used by
     * Collections.sort.
     */
    public boolean equals(Object o1, Object o2)
    {
      if( o1 instanceof int[] )
      {
        if( ((int[])o1)[column()] == ((int[])o2)[column()] )
        {
          return true;
        }
        return false;
      }
      return ((Object[])o1)[column()].equals(((Object[])o2)[column()]);
    }
  
    public int compare(Object o1, Object o2) 
    {
      int i = compareValue( o1, o2 );
      if( isAsc() )
      {
        return i;   
      }
      return -i;
    }
    
    public int compareValue(Object o1, Object o2) 
    {
      // When a row is an int[] one of the three branches always returns, so the Object[] casts
      // below are reached only for Object[] rows.
      if( o1 instanceof int[] )
      {
        int i1 = ((int[])o1)[column()];
        int i2 = ((int[])o2)[column()];
        if( i1 == i2 )
        {
          return 0;
        }
        if( i1 < i2 )
        {
          return -1;
        }
        if( i1 > i2 )
        {
          return 1;
        }
      }
      Object a1 = ((Object[])o1)[column()];
      Object a2 = ((Object[])o2)[column()];
      // The type of the first value picks the comparison, and the second value is cast to the same
      // type; mixed types throw ClassCastException and a null first value throws the
      // unsupported-sort exception.
      if( a1 instanceof String )
      {
        return ((String)a1).compareTo( (String)a2);
      }
      if( a1 instanceof Timestamp )
      {
        return ((Timestamp)a1).compareTo( (Timestamp)a2);
      }
      if( a1 instanceof Date )
      {
        return ((Date)a1).compareTo( (Date)a2);
      }
      if( a1 instanceof Boolean )
      {
        boolean t1 = ((Boolean)a1).booleanValue();
        boolean t2 = ((Boolean)a2).booleanValue();
        if( t1 == t2 )
        {
          return 0;
        }
        if( (t1 == false) && (t2 == true) )
        {
          return -1;   
        }
        if( (t1 == true) && (t2 == false) )
        {
          return 1;   
        }
      }
      if( a1 instanceof Integer )
      {
        return ((Integer)a1).compareTo((Integer)a2);
      }
      if( a1 instanceof Float )
      {
        return ((Float)a1).compareTo((Float)a2);
      }
      if( a1 instanceof Double )
      {
        return ((Double)a1).compareTo((Double)a2);
      }
      if( a1 instanceof Short )
      {
        return ((Short)a1).compareTo((Short)a2);
      }
      if( a1 instanceof Long )
      {
        return ((Long)a1).compareTo((Long)a2);
      }
      if( a1 instanceof Byte )
      {
        return ((Byte)a1).compareTo((Byte)a2);
      }
      if( a1 instanceof BigDecimal )
      {
        return ((BigDecimal)a1).compareTo((BigDecimal)a2);
      }
      throw new RuntimeException(UNSUPPORTED_SORT_MSG);
    }
  }

  /*
   * An iterator that iterates over the specified column in a dataset. 
   */
  class DataSetColumnIterator implements Iterator
  {
  
    private Iterator it;
  
    private int fColumn;
    /**
     * Constructor
     */
    public DataSetColumnIterator( DataSet aDS, int columnIndex )
    {
      it = aDS.dataPoints().iterator();
      fColumn = columnIndex;
    }
  
    public int columnIndex()
    {
      return fColumn;   
    }
    
    public boolean hasNext()
    {
      return it.hasNext();
    }
  
    public Object next()
    {
      if( it.hasNext() )
      {
        Object each = it.next();
        if( each instanceof int[] )
        {
          // An int[] row is boxed here; for an Object[] row the stored object is returned as is.
          return new Integer( ((int[])each)[columnIndex()] );
        }
        return ((Object[])each)[columnIndex()];
      }
      throw new NoSuchElementException( getClass().getSimpleName() );
    }
  
    public void remove()
    {
      throw new UnsupportedOperationException( getClass().getSimpleName() );
    }
  }

  /*
   * An iterator that iterates over each row in a dataset. 
   */
  class DataSetRowIterator implements Iterator
  {
    private Iterator it;
    private DataSet fDataSet;
  
    public DataSetRowIterator( DataSet aDS )
    {
      it = aDS.dataPoints().iterator();
      fDataSet = aDS;
    }
  
    public boolean hasNext()
    {
      return it.hasNext();
    }
  
    public Object next()
    {
      if( it.hasNext() )
      {
        return new Row( fDataSet, it.next() );   
      }
      throw new NoSuchElementException( getClass().getSimpleName() );
    }
  
    public void remove()
    {
      throw new UnsupportedOperationException( getClass().getSimpleName() );
    }
  }

  /**
   * Return points as a Object[]s or int[]s
   */
  public List dataPoints()
  { 
    if( fDataPoints == null )
    {
      fDataPoints = new ArrayList();
    }
    return fDataPoints; 
  }
  
  /**
   * Return the meta data.  This can be a list of column
   * names if applicable.
   */
  public List metadata()
  { 
    if( fMetadata == null )
    {
      fMetadata = genericMetadata();
    }
    return fMetadata;
  }
  
  /**
   * Names are 1-based, col1..colN. An empty set yields null, and because metadata() caches only
   * non-null values it is rebuilt on the next call.
   */
  private List genericMetadata()
  {
    if( isEmpty() )
    {
      return null;
    }
    int n = columnSize();
    StringBuffer b = new StringBuffer();
    List aList = new ArrayList();
    for( int i=0; i<n; i++ )
    {
      b.setLength( 0 );
      b.append("col").append(i+1); // NON-NLS-1
      aList.add( b.toString() );
    }
    return aList;
  }
  
  /**
   * Answers the name of this result set
   */
  public String name()
  {
    if (fName == null)
    {
    	return NO_NAME; 
    }
    return fName;
  }
  
  private boolean hasName( )
  {
    if (fName != null)
    {
      return true;
    }
    return false;
  }


  private int position(String aName)
  {
    // Matching uses equals on the metadata entries, so it is case sensitive and the first
    // duplicate name wins.
    int i = metadata().indexOf( aName );
    if( i < 0 )
    {
      throw new RuntimeException( UNKNOWN_COLUMN_MSG );   
    }
    return i;
  }

  /**
   * Return the size of the DataSet, that is the number of data
   * points (rows) it contains.
   */
  public int size( ) 
  {
    return dataPoints().size();
  }
  
  /**
   * Return the number of columns in every data point.
   * This assumes each data point has the same number of columns.
   */
  public int columnSize( ) 
  {
    // Explicit metadata wins over the shape of the first row; an empty set without metadata has 0
    // columns.
    if( fMetadata != null )
    {
      return fMetadata.size();
    }
    if( !isEmpty() )
    {
      Object aPoint = dataPoints().get( 0 );
      if( isIntData() )
      {
        return ((int[])aPoint).length;
      }
      return ((Object[])aPoint).length;
    }
    return 0;
  }
  
  /**
   * Return true iff this result set has no data, that is dataPoints.size() == 0
   * 
   * @return true iff this result set has no data
   */
  public boolean isEmpty( )
  { 
    return dataPoints().isEmpty(); 
  }
  
  /**
   * Add a Object[] data point to the data set.
   * 
   * @param anArray
   */
  public void add( Object[] anArray )
  { 
    dataPoints().add( anArray); 
    if( hasKey() )
    {
      addToIndex( anArray );
    }
  }
  
  /**
   * Add an int[] data point to the data set.
   * 
   * @param anArray
   */
  public void add( int[] anArray )
  { 
    dataPoints().add( anArray); 
    if( hasKey() )
    {
      addToIndex( anArray );
    }
  }
  
  public void addAll( List aList )
  { 
    // All rows are added before indexing, so a duplicate key leaves them all in dataPoints even
    // though indexing stops.
    dataPoints().addAll( aList );
    if( hasKey() )
    {
      Iterator it = aList.iterator();
      while( it.hasNext() )
      { 
        addToIndex( it.next() );
      }
    }
  }
  
  /**
   * Keys are autoboxed, so an int key and an Integer in an Object[] row map to the same entry; a
   * duplicate key throws after the row is already in dataPoints.
   */
  private void addToIndex( Object anArray )
  { 
    if( anArray instanceof int[] )
    {
      int[] intArray = (int[])anArray;
      if( keyMap().containsKey( intArray[getKeyPosition()] ) )
      {
        throw new RuntimeException( KEY_ALREADY_EXISTS_MSG );   
      }
      keyMap().put( intArray[getKeyPosition()], intArray );
    }
    else
    {
      Object[] oArray = (Object[])anArray;
      if( keyMap().containsKey( oArray[getKeyPosition()] ) )
      {
        throw new RuntimeException( KEY_ALREADY_EXISTS_MSG );   
      }
      keyMap().put( oArray[getKeyPosition()], oArray );
    }
  }
  
  
  /**
   * Return the first data point (row) in the result set.
   * 
   * @return the first data point
   */
  public Object first( )
  { 
    return dataPoints().get( 0 ); 
  }
  
  /**
   * Return the last data point in the result set
   */
  public Object last( )
  { 
    if( dataPoints().isEmpty() )
    {
      return null;   
    }
    return dataPoints().get( dataPoints().size()-1); 
  }
  
  /**
   * Return the first data point in the result set as an int array.
   * 
   * @return the first data point
   */
  public int[] firstAsInt()
  { 
    return (int[])dataPoints().get( 0 ); 
  }
  
  /**
   * Answers the last data point in the result set
   */
  public int[] lastAsInt( )
  { 
    if( dataPoints().isEmpty() )
    {
      return null;   
    }
    return (int[])dataPoints().get( dataPoints().size()-1); 
  }

  /**
   * Return the maximum value in the specified column.
   * This assumes resident records with integer data.
   */
  public int max( String aCol ) 
  {
    return max( position(aCol) );
  }
  
  /**
   * Return the maximum value in the specified column.
   * This assumes resident records with integer data.
   */
  public int max( int col ) 
  {
    // An empty set returns Integer.MIN_VALUE, indistinguishable from a real minimum value in the
    // column.
    int j = Integer.MIN_VALUE;
    int n = dataPoints().size();
    for( int i=0; i<n; i++ )
    {
      // Every row must be an int[]; Object[] rows raise ClassCastException.
      int[] each = (int[])dataPoints().get(i);
      j = Math.max( each[col], j );
    }
    return j;
  }
  
  /**
   * Return the minimum value in the specified column.
   * This assumes resident records with integer data.
   */
  public int min( String aCol ) 
  {
    return min( position(aCol) );
  }
  
  /**
   * Return the minimum value in the specified column.
   * This assumes resident records with integer data.
   */
  public int min( int col ) 
  {
    // An empty set returns Integer.MAX_VALUE.
    int j = Integer.MAX_VALUE;
    int n = dataPoints().size();
    for( int i=0; i<n; i++ )
    {
      int[] each = (int[])dataPoints().get(i);
      j = Math.min( each[col], j );
    }
    return j;
  }

  /**
   * Return the sum of squares of the integer values in the 
   * specified column. 
   */
  public long sumOfSquares( String aCol ) 
  {
    return sumOfSquares( position(aCol) );
  }
   
  /**
   * Return the sum of squares of the integer values in the 
   * specified column. 
   */
  public long sumOfSquares( int col ) 
  {
    long j = 0;
    int n = dataPoints().size();
    for( int i=0; i<n; i++ )
    {
      int[] each = (int[])dataPoints().get(i);
      j = ( (long)each[col]*each[col] ) + j;
    }
    return j;
  }
 

  /**
   * Return the sample standard deviation of the integer values in the 
   * specified column. 
   */
  public double stdDev( String aCol ) 
  {
    return stdDev( position(aCol) );
  }
   
  /**
   * Return the sample standard deviation of the integer values in the 
   * specified column. 
   */
  public double stdDev( int col ) 
  {
    int n = dataPoints().size();
    if( n == 0 )
    {
      return 0.0;   
    }
    
    // The sums are accumulated in double here, so large column values do not wrap.
    double sumOfSquares = 0.0;
    double sum = 0.0;
    for( int i=0; i<n; i++ )
    {
      int[] each = (int[])dataPoints().get(i);
      sumOfSquares += ((double)each[col]) * each[col];
      sum += each[col];
    }
    double sumSquared = sum * sum;
    // Sample (n-1) variance from the running sums; with one row the divisor is 0, and the 0/0
    // gives NaN. Example: values 2,4 give sum 6, squares 20, (20-36/2)/1 = 2, result sqrt(2).
    return Math.sqrt( ( sumOfSquares - (sumSquared/size()) )/( size()-1) );
  }
 

  /**
   * Return the sum of the integer values in the 
   * specified column. 
   */
  public int sum( String aCol ) 
  {
    return sum( position(aCol) );
  }
   
  /**
   * Return the sum of the integer values in the 
   * specified column.
   */ 
  public int sum( int col ) 
  {
    int j = 0;
    int n = dataPoints().size();
    for( int i=0; i<n; i++ )
    {
      int[] each = (int[])dataPoints().get(i);
      j = each[col] + j;
    }
    return j;
  }

  /**
   * Return the average of the integer values in the 
   * specified column.
   */ 
  public float avg( String aCol ) 
  {
    return avg( position(aCol) );
  }
   
  /**
   * Return the average of the integer values in the 
   * specified column.
   */ 
  public float avg( int col ) 
  {
    // An empty set divides 0f by 0f, which gives NaN rather than throwing.
    return ((float)sum( col ))/((float)size());
  }

  /**
   * Return a Bag of values from the specified column
   */ 
  public Bag toBag( int col )
  {
    Iterator it = columnIterator( col );
    Bag aBag = new Bag();
    while( it.hasNext() )
    {
      aBag.add( it.next() );   
    }
    return aBag;
  }
  
  /**
   * Return a Bag of values from the specified column
   */
  public Bag toBag( String col )
  {
    return toBag( position(col) );
  }

  /**
   * Return the most frequent integer value in the specified column
   */
  public int mode( int col )
  {
    // Assumes the bag of boxed Integers returns its most frequent value; non-int columns are not
    // handled here.
    return toBag(col).max();
  }

  /**
   * Return the most frequent integer value in the specified column
   */
  public int mode( String col )
  {
    return mode(position(col));
  }

  /**
   * Return a Set of values from the specified column
   */
  public HashSet toSet( int col )
  {
    Iterator it = columnIterator( col );
    HashSet aSet = new HashSet();
    while( it.hasNext() )
    {
      aSet.add( it.next() );   
    }
    return aSet;
  }
  
  /**
   * Return a Set of values from the specified column
   */
  public HashSet toSet( String col )
  {
    return toSet( position(col) );
  }

  /**
   * Return a Map of values keyed off of the specified column.
   * Note this does not check for each key in the specified column
   * to be unique.
   */
  public Map toMapKeyedOn( int col )
  {
    Iterator it = iterator();
    HashMap aMap = new HashMap();
    while( it.hasNext() )
    {
      Row each = (Row)it.next();
      // Later rows with an equal key replace earlier ones, so the map holds the last row per key.
      aMap.put( each.get( col ), each );   
    }
    return aMap;
  }

  /**
   * Return a Map of values keyed off of the specified column.
   * Note this does not check for each key in the specified column
   * to be unique.
   */
  public Map toMapKeyedOn( String col )
  {
    return toMapKeyedOn( position( col ) );
  }


  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append( getClass().getSimpleName() )
     .append("(") // NON-NLS-1
     .append( name() )
     .append(" ") // NON-NLS-1
     .append("["); // NON-NLS-1
    Iterator it = metadata().iterator();
    while( it.hasNext() )
    {
      b.append( it.next() );   
      if( it.hasNext() )
      {
        b.append(", "); // NON-NLS-1
      }
    }
    b.append("]") // NON-NLS-1
     .append(")") // NON-NLS-1
     ;
    return b.toString();
  }
  
  /**
   * Appends this data set presented as a table to the given buffer
   * 
   * @param b the buffer to append to
   */
  public void printDataOn(StringBuffer b)
  {
    TabularResultFormatter aFormatter = new TabularResultFormatter( new ListWrapper( metadata() ).toStringArray() );
    // The placeholder name is not used as a header; an unnamed set gets a null header.
    aFormatter.header( hasName() ? name() : null );
    b.append("\n"); // NON-NLS-1
    aFormatter.dataSet( dataPoints() );
    aFormatter.printDataOn( b );
  }
  

  public String toTableString( )
  {
    StringBuffer b = new StringBuffer();
    printDataOn( b );
    return b.toString();
  }
  
  public DataSet shallowCopy()
  {
    DataSet aDS = new DataSet( name(), metadata() );
    // The copy starts with no key column, so addAll builds no index and the copy has no key index.
    aDS.addAll( dataPoints() );
    return aDS;
  }

  public DataSet emptyCopy()
  {
    DataSet aDS = new DataSet( name(), metadata() );
    return aDS;
  }

  public DataSet toSortedDataSet(int col, boolean asc)
  {
    // The copy shares the row arrays and metadata list with this set, so writes through a Row of
    // the copy change this set too.
    DataSet aCopy = shallowCopy();
    // The sort is stable, so rows with equal keys keep their original order; descending order
    // negates the result rather than reversing ties.
    Collections.sort( aCopy.dataPoints(), new DataSetComparator( col, asc ) );
    return aCopy;
  }
  
  /**
   * Return a sorted DataSet in ascending order in the specified column
   *   
   * @param col - the 0 relative column position to sort upon
   */
  public DataSet toSortedDataSet( int col )
  {
    return toSortedDataSet( col, true );
  }
  
  /**
   * Return a sorted DataSet in ascending order in the specified column
   *   
   * @param col - the column name to sort upon
   */
  public DataSet toSortedDataSet( String col )
  {
    return toSortedDataSet( position(col), true );
  }
  
  /**
   * Return a sorted DataSet in the given order in the specified column
   *   
   * @param col - the column name to sort upon
   */
  public DataSet toSortedDataSet( String col, boolean asc )
  {
    return toSortedDataSet( position(col), asc );
  }
  

  /**
   * Return an iterator on the specified column
   * @param aCol - the column name to iterate on
   */
  public Iterator columnIterator( String aCol )
  {
    return columnIterator( position( aCol ) );
  }
  
  /**
   * Return an iterator on the specified column
   * @param n - the 0 relative column position within a data point
   */
  public Iterator columnIterator( int n )
  {
    return new DataSetColumnIterator( this, n );
  }
  
  public Row getRow( int n )
  {
    return new Row( this, dataPoints().get(n) );
  }
  
  public Iterator iterator()
  {
    return new DataSetRowIterator( this );
  }
  
  public List columnAt( String aColName )
  {
    return columnAt( position( aColName ) );
  }
  
  public List columnAt( int n )
  {
    List data = new ArrayList();
    Iterator it = new DataSetColumnIterator( this, n );
    while( it.hasNext() )
    {
      data.add( it.next() );   
    }
    return data;
  }
  
  public int[] intColumnAt( int n )
  {
    if( !isIntData() )
    {
      throw new RuntimeException( NOT_INT_DATA_MSG );   
    }
    int s = size();
    int[] data = new int[s];
    for( int i=0; i<s; i++ )
    {
      data[i] = ((int[])dataPoints().get( i ))[n];
    }
    return data;
  }
  
  public boolean isIntData()
  {
    // An empty set counts as int data; the first row alone decides the type, so mixing int[] and
    // Object[] rows breaks casts elsewhere.
    if( isEmpty() )
    {
      return true;
    }
    return dataPoints().get(0) instanceof int[];
  }
  
  public boolean eqData( DataSet aDS )
  {
    if( aDS == null )
    {
      return false;   
    }
    // Returns false on null or on a row or column count mismatch before rows are compared in
    // order.
    if( (size() != aDS.size()) || (columnSize() != aDS.columnSize()) ) 
    {
      return false;   
    }
    Iterator it1 = iterator();
    Iterator it2 = aDS.iterator();
    while( it1.hasNext() )
    {
      Row aRow1 = (Row)it1.next();
      Row aRow2 = (Row)it2.next();
      if( !aRow1.compareRows(aRow2) )
      {
        return false;   
      }
    }
    return true;
  }

  public void toTabDelimitedTableStringOn(StringBuffer out )
  {
    // name() never returns null, so this line is always written and unnamed sets print the no-name
    // placeholder.
    if( name() != null )
    {
      out.append( name() ).append("\n");   
    }
    Iterator it = metadata().iterator();
    while( it.hasNext() )
    {
      out.append( ((String)it.next()).trim() );   
      if( it.hasNext() )
      {
        out.append( "\t" );   
      }
    }
    out.append("\n"); // NON-NLS-1
    it = iterator();
    while( it.hasNext() )
    {
      ((Row)it.next()).toTabDelimitedStringOn( out );   
      out.append("\n"); // NON-NLS-1
    }
  }
  
  public void printTabDelimitedDataOn(PrintStream out )
  {
    if( name() != null )
    {
      out.print( name() );   
      out.println();
    }
    Iterator it = metadata().iterator();
    while( it.hasNext() )
    {
      out.print( ((String)it.next()).trim() );   
      if( it.hasNext() )
      {
        out.print( "\t" );   
      }
    }
    out.println();
    it = iterator();
    while( it.hasNext() )
    {
      ((Row)it.next()).printTabDelimitedDataOn( out );   
    }
  }
  
  private boolean hasKey()
  {
    if( fKeyColumn > -1 )
    {
      return true;
    }
    return false;
  }
  
  private Map keyMap()
  {
    if( fKeyMap == null )
    {
      fKeyMap = new HashMap();
    }
    return fKeyMap;
  }
  
  private void resetKeyMap()
  {
    fKeyMap = new HashMap();
  }

  public Row getRowByIndex(Object aKey)
  {
    if( hasKey() )
    {
      // An unknown key returns a Row wrapping null, not null, so later access fails on the null
      // row.
      return new Row( this, keyMap().get( aKey ) );
    }
    return null;
  }

  public Row getRowByIndex(int aKey)
  {
    if( hasKey() )
    {
      return new Row( this, keyMap().get( aKey ) );
    }
    return null;
  }
  
  public void setKey( int aCol )
  {
    fKeyColumn = aCol;
  }

  public void setKey( String aColName )
  {
    fKeyColumn = position( aColName );
  }

  private int getKeyPosition( )
  {
    return fKeyColumn;
  }

  /**
   * The map is cleared before rebuilding; a duplicate throws partway and leaves the key column set
   * with a partial index.
   */
  public void createIndexOn( int col )
  {
    setKey( col );
    resetKeyMap();
    Iterator it = dataPoints().iterator();
    while( it.hasNext() )
    {
      addToIndex( it.next() );   
    }
  }
  
  public void createIndexOn( String colName )
  {
    createIndexOn( position( colName ) );
  }

  private List fDataPoints;
  
  private List fMetadata;

  /**
   * data set name - optional
   */
  private String fName;
  
  /**
   * map key by row[fKeyColumn] value
   */
  private Map fKeyMap;

  /**
   * The column (0 relative within the point -row-) 
   * to create a map index on
   */
  private int fKeyColumn = -1;

}
