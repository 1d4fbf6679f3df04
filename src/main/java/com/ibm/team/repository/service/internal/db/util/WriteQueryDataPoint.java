/*
 * Extends the per-statement query data point with row statistics for write statements: total,
 * minimum, average and maximum rows across updates, appended after the superclass values by dataOn
 * and addDataTo.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.util.List;

public class WriteQueryDataPoint extends QueryDataPoint
{

  private int fTotalRows = 0;
  private int fMinRows = 0;
  private float fAvgRows = 0f;
  private int fMaxRows = 0;
  
  
  public WriteQueryDataPoint(String sql)
  {
    super(sql);
  }

  public String[] fieldNames()
  {
    return WRITE_DATA_POINT_FIELDS;
  }

  public boolean isOther()
  {
    return false;
  }

  public boolean isRead()
  {
    return false;
  }

  public boolean isWrite()
  {
    return true;
  }

  public int totalRows()
  {
    return fTotalRows;
  }

  
  public int minRows()
  {
    return fMinRows;
  }

  
  public int maxRows()
  {
    return fMaxRows;
  }

  
  public float avgRows()
  {
    return fAvgRows;
  }

  
  
  public void update(int time, int rows)
  {
    super.update(time);
    fTotalRows += rows;
    // super.update runs first, before number() is read. The first sample (number() at most 1)
    // seeds the minimum, because the field starts at 0 and Math.min would keep it there. Rows 5
    // then 3 give total 8, min 3, max 5 and, with number() at 2, an average of 4.0.
    fMinRows = (number() <= 1) ? rows : Math.min(fMinRows, rows);
    fAvgRows = (float)fTotalRows / (float)number();
    fMaxRows = Math.max(fMaxRows, rows);
  }


  public void dataOn(StringBuffer b)
  {
    super.dataOn(b);
    b.append(", ").
      append(totalRows()).append(", ").
      append(minRows()).append(", ").
      append(FORMAT.format(avgRows())).append(", ").
      append(maxRows());
  }


  public void addDataTo(List aList)
  {
    // The row values follow the superclass's own entries in the order total, min, average, max,
    // with the SQL text last.
    super.primAddDataTo(aList);
    aList.add(new Integer(totalRows()).toString());
    aList.add(new Integer(minRows()).toString());
    aList.add(FORMAT.format(new Float(avgRows())));
    aList.add(new Integer(maxRows()).toString());
    aList.add(sql());
  }

}
