/*
 * Gives each bindable property name a fixed int id, so the data binding code can pass the id
 * around in place of the name.
 */
package com.syderen;

public class BR {
  /**
   * Id 0 is _all, and the named properties take 1 through 22 with no gaps, the same pairs
   * InnerBrLookup turns back into names.
   */
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int adapter2 = 2;

  public static final int attachAdapter = 3;

  public static final int file_name = 4;

  public static final int one = 5;

  public static final int check = 6;

  public static final int taskModel = 7;

  public static final int class_no = 8;

  public static final int subjectid = 9;

  public static final int url = 10;

  public static final int readed = 11;

  public static final int tvShowModel = 12;

  public static final int classId = 13;

  public static final int recordAdapter = 14;

  public static final int readerName = 15;

  public static final int size = 16;

  public static final int schoolId = 17;

  public static final int grade = 18;

  public static final int attachName = 19;

  public static final int text = 20;

  public static final int state = 21;

  public static final int noticeModel = 22;
}
