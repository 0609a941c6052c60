/*
 * Keeps a local SQLite store for a running app: the active student and school, the school's run
 * plans, fences and pass points, recorded runs, module menus and a few key/value settings.
 * SQLiteOpenHelper opens the database lazily, building the full schema on first open or stepping
 * an older file forward in onUpgrade. Most reads pick the single row whose status is '1' in school
 * or users as the current account, and run queries first call serachstudentno to scope rows to
 * that student. Plans link to runs and fences through ruleid and eventno: getRealEventno maps a
 * ruleid to the plan's eventno when runs are stored or listed. Nearly every method catches its own
 * exceptions, logs them and returns an empty default, so callers get "", 0, null or an empty
 * collection rather than an error.
 */
package com.example.hongqingting.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.example.hongqingting.bean.RunDataItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * All tables use char[...] column types, which SQLite gives TEXT affinity, so ints written through
 * ContentValues (status, pointstatus, LocNoteStatus) are stored as text and match quoted literals
 * like status = '1' in the queries.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Database file name passed to SQLiteOpenHelper; changing it opens a separate, empty database.
     */
    private static final String name="stu.db";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with
     * the stored version on the next open.
     */
    private static int version=12;

    /**
     * No CursorFactory is given, so the default cursor type is used; the file is only opened on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, name, null, version);
    }

    /**
     * Runs only when the database file does not exist yet, so it must create every table in its
     * newest shape; onUpgrade is not called for such a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // users holds login rows; a row with status '1' is read by serachusername, serachstatus
        // and searchUserWeight as the signed-in user.
        db.execSQL("create table if not exists users(id INTEGER PRIMARY KEY AUTOINCREMENT, username char[50],sex char[2],headimg char[50],birthday char[50],height char[50],weight char[50],pwd char[50],nickname char[50],status char[1])");
//      用户信息表
        db.execSQL("create table if not exists AttendanceRange(id INTEGER PRIMARY KEY AUTOINCREMENT, begintime char[50],endtime char[50],lowlatitude char[50],highlatitude char[50],lowlongitude char[50],highlongitude char[50])");
        // school holds the student's enrolment; the row with status '1' is the active one that
        // serachstudentno, serachschoolno and the other serach* readers use.
        db.execSQL("create table if not exists school(id INTEGER PRIMARY KEY AUTOINCREMENT,studentno char[50],schoolno char[50],schoolname char[50],address char[200],sex char[2],studentname char[50],classname char[50],inschool char[50],uid char[50],status char[1],h5url char[200])");
//      学校表
        db.execSQL("create table if not exists plan(id INTEGER PRIMARY KEY AUTOINCREMENT,malespeed char[50],maxtimesperday char[50],femalespeed char[50],malemiles char[50],femalemiles char[50],eventno char[50],atttype char[50],startdt char[20],enddt char[20],starttm char[10],endtm char[10],weekrg char[20],areaid char[50],eventname char[50],pausemaxnum char[10],eachpausetime char[10],ruleid char[10])");
//      学校跑步参数配置表
        db.execSQL("create table if not exists rundata(id INTEGER PRIMARY KEY AUTOINCREMENT,begintime char[50],endtime char[50],distance char[50],time char[50],eventno char[50],status char[1],runway blob,pointstatus char[1],pathseq char[500],studentno char[50],ruleid char[10])");
//      跑步记录表
        db.execSQL("create table if not exists news(id INTEGER PRIMARY KEY AUTOINCREMENT,nums char[20])");
//      新闻表
        db.execSQL("create table if not exists systeminfo(id INTEGER PRIMARY KEY AUTOINCREMENT,infoname char[20],value char[50])");
//      系统信息表
        db.execSQL("create table if not exists moukuai(id char[5],modulename char[20],modulepermission char[10],parentid char[5],ordernum char[5],iconsrc blob,absoluteurl char[100],ifopen char[1],moduletype char[1])");
//      模块信息
        db.execSQL("create table if not exists passpoint (id INTEGER PRIMARY KEY AUTOINCREMENT,pathtype char[3], areaid char[3], pointarray char[200],eventno char[10])");
//      划定范围
        db.execSQL("create table if not exists fencing (id char[5],name char[30], center char[20], radius char[20], points char[200], eventno char[20], startdt char[20], enddt char[20], runtype char[20])");

        // urladdress has a single column and no key, so every insertUrlAddress call adds another
        // row; SelectUrlAddress returns the last one its cursor yields.
        db.execSQL("create table if not exists urladdress(urladdress char[30])");
//      IP地址表
        db.execSQL("create table if not exists schoollist(schoolno char[32],schoolname char[255],address char[200],h5url char[200],androidkey char[200])");
    }

    /**
     * The chained ifs each set oldVersion to the next number, so an old file runs every later step
     * in order. For example, a stored version 6 adds rundata.pathseq, becomes 7, adds
     * rundata.studentno and school.h5url, becomes 8, and continues through the 11 step. The first
     * step that throws skips all later ones; the exception is caught and logged, so the method
     * returns normally and SQLiteOpenHelper still records the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Each step only adds what that version lacked; new columns on existing rows start as
            // NULL.
            if (1==oldVersion) {
                db.execSQL("alter table rundata add pointstatus char[1]");
                db.execSQL("alter table rundata add runway blob");
                db.execSQL("create table if not exists news(id INTEGER PRIMARY KEY AUTOINCREMENT,nums char[20])");
                // Reassigning the parameter lets control fall into the next if in the same pass
                // instead of needing a loop.
                oldVersion = 2;
            }
            if (2==oldVersion) {
                db.execSQL("create table if not exists systeminfo(id INTEGER PRIMARY KEY AUTOINCREMENT,infoname char[20],value char[50])");
                oldVersion = 3;
            }
            if (3==oldVersion) {
                db.execSQL("alter table plan add eventname char[50]");
                oldVersion = 4;
            }
            if (4==oldVersion) {
                db.execSQL("create table if not exists moukuai(id char[5],modulename char[20],modulepermission char[10],parentid char[5],ordernum char[5],iconsrc blob,absoluteurl char[100],ifopen char[1],moduletype char[1])");
                oldVersion = 5;
            }
            if (5==oldVersion) {
                db.execSQL("create table if not exists passpoint (id INTEGER PRIMARY KEY AUTOINCREMENT,pathtype char[3], areaid char[3], pointarray char[200],eventno char[10])");
                db.execSQL("create table if not exists fencing (id char[5],name char[30], center char[20], radius char[20], points char[200], eventno char[20], startdt char[20], enddt char[20], runtype char[20])");
                oldVersion = 6;
            }
            if (6==oldVersion) {
                db.execSQL("alter table rundata add pathseq char[500]");
                oldVersion = 7;
            }
            if (7==oldVersion) {
                db.execSQL("alter table rundata add studentno char[50]");
                db.execSQL("alter table school add h5url char[200]");
                oldVersion = 8;
            }
            // This step only opens, reads and closes a cursor on school and makes no schema change
            // before moving to version 9.
            if (8==oldVersion) {
                Cursor cursor = db.rawQuery("select studentno from school where status = '1'", null);
                if (cursor.moveToNext()){
                    cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                }
                cursor.close();
                oldVersion = 9;
            }
            if (9==oldVersion) {
                db.execSQL("alter table plan add pausemaxnum char[10]");
                db.execSQL("alter table plan add eachpausetime char[10]");
                oldVersion = 10;
            }
            if (10==oldVersion) {
                db.execSQL("create table if not exists schoollist(schoolno char[32],schoolname char[255],address char[200],h5url char[200],androidkey char[200])");
                db.execSQL("alter table plan add ruleid char[10]");
                db.execSQL("alter table rundata add ruleid char[10]");
                oldVersion = 11;
            }
            // No oldVersion update follows, since this is the last step.
            if (11==oldVersion) {
                db.execSQL("alter table schoollist add androidkey char[200]");
            }
        } catch (Exception e) {
            // The shared log tag is used throughout; Log.e is given the exception message, which
            // can be null for some exceptions.
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * An empty override replaces SQLiteOpenHelper's default, which throws when the stored version
     * is higher than the code's, so an older build opens a newer file with its schema left as it
     * is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Looks up by exact username through a bound argument and returns the first matching pwd, or
     * "" when there is no such user or the query fails.
     */
    public String getUserPwd(String username){
        String pwd = "";
        try{
            // rawQuery with a selection argument binds the value, so usernames containing quotes
            // do not change the SQL.
            Cursor cursor = getReadableDatabase().rawQuery("select pwd from users where username = ?",new String[]{username});
            if (cursor.moveToNext()){
                pwd = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return pwd;
    }

    /**
     * Returns the value stored for an infoname key in systeminfo, the first row if the key was
     * inserted more than once, or "" when it is absent.
     */
    public String serachSysteminfo(String infoname){
        String value = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select value from systeminfo where infoname = ?",new String[]{infoname});
            if (cursor.moveToNext()){
                value = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return value;
    }

    /**
     * Despite the int name, the result is the number of users rows with status '1', so 0 means no
     * user is marked signed in.
     */
    public int serachstatus(){
        int status = 0;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from users where status = '1'",null);
            if (cursor.moveToNext()){
            	status = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return status;
    }

    /**
     * Reads the LocNoteStatus setting as an int and falls back to 2 when the row does not exist,
     * which differs from the 0 that insertLocNoteStatus writes.
     */
    public int serachLocNoteStatus(){
        int LocNoteStatus = 2;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select value from systeminfo where infoname = 'LocNoteStatus'",null);
            if (cursor.moveToNext()){
                // getInt on the TEXT value parses it; a stored "1" comes back as 1.
                LocNoteStatus = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return LocNoteStatus;
    }

    /**
     * Counts school rows with status '1'; callers can treat any value above 0 as having an active
     * enrolment.
     */
    public int serachschoolstatus(){
        int status = 0;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from school where status = '1'",null);
            if (cursor.moveToNext()){
                status = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return status;
    }

    /**
     * Returns the username of the first users row with status '1', or "" when none is marked.
     */
    public String serachusername(){
        String username = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select username from users where status = '1'",null);
            if (cursor.moveToNext()){
                username = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return username;
    }

    /**
     * *获取组织编号和学号
     */
    public String[] getStudentnoSchoolno() {
        // Index 0 receives schoolno and index 1 studentno, matching the select order; both stay ""
        // when no active school row exists, and a NULL column becomes null.
        String[] oidStudentnoItem = new String[] { "", "" };
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select schoolno, studentno from school where status = '1'", null);
            if (cursor.moveToNext()){
        		// getColumnIndex(getColumnName(n)) resolves back to position n whenever the
        		// selected column names are distinct, so this reads the n-th selected column.
        		oidStudentnoItem[0] = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
        		oidStudentnoItem[1] = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
            }
            
            // 关闭游标
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.e("zxld", e.getMessage());
        }
        return oidStudentnoItem;
    }
    
    /**
     * Returns the active school row's studentno or "". Every run query and insertrundata call this
     * first, so before a school row has status '1' runs are stored and looked up with an empty
     * studentno.
     */
    public String serachstudentno(){
	    String studentno = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select studentno from school where status = '1'",null);
            if (cursor.moveToNext()){
                studentno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return studentno;
    }

    /**
     * Returns the schoolname of the first active school row, or "" when none exists.
     */
    public String serachschoolname(){
        String schoolname = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select schoolname from school where status = '1'",null);
            if (cursor.moveToNext()){
                schoolname = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return schoolname;
    }

    /**
     * The list holds at most one entry, because only the first joined row is read. The join ties
     * school to users by studentname = username, so height and weight are null when no users row
     * has that name.
     */
    public List<String> serachusermessage(){
        List<String> messagelist = new ArrayList<String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery(
                    "select s.studentname,s.sex,s.schoolname,s.studentno,s.classname,s.inschool,u.height,u.weight from school s left join users u on s.studentname=u.username "
            		,null);
            if (cursor.moveToNext()){
                String studentname = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String sex = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String schoolname	= cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String studentno	= cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
                String classname	= cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
                String inschool	= cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)));
                String height	= cursor.getString(cursor.getColumnIndex(cursor.getColumnName(6)));
                String weight	= cursor.getString(cursor.getColumnIndex(cursor.getColumnName(7)));

                // Fields are joined with commas in the select order; classname, inschool, height
                // and weight are replaced by the literal "null" when blank, while studentname,
                // sex, schoolname and studentno are appended as they are, so a NULL one also shows
                // as "null".
                String message = studentname+","+sex+","+schoolname+","+studentno+","+(StringUtils.isBlank(classname)?"null":classname)+","+(StringUtils.isBlank(inschool)?"null":inschool)
                	+","+(StringUtils.isBlank(height)?"null":height)+","+(StringUtils.isBlank(weight)?"null":weight);
                messagelist.add(message);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return messagelist;
    }

    /**
     * Lists the current student's runs whose status is '0', one '@'-joined string per row, with
     * nine fields: begintime, endtime, distance, time, eventno, pointstatus, pathseq, studentno
     * and ruleid.
     */
    public List<String> serachrunData(){
        // This separate query runs before the run query; its "" result on failure still goes into
        // the bound parameter, matching only rows stored with an empty studentno.
        String studentno = serachstudentno();
        List<String> rundatalist = new ArrayList<String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select begintime,endtime,distance,time,eventno,pointstatus,pathseq,studentno,ruleid from rundata where status = '0' and studentno=?",new String[]{studentno});
            while (cursor.moveToNext()){
                String begintime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String endtime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String distance = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String time = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
                String eventno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
                String pointstatus = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)));
                String pathseq = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(6)));
                String rowStudentno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(7)));
                String ruleid = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(8)));
                // Each row costs one extra plan query. A non-empty result means the stored eventno
                // is itself a plan ruleid.
                String planEventno= getRealEventno(eventno);
                // When matched, the two fields are swapped into place: a stored eventno of "5"
                // with a plan row whose ruleid is "5" and eventno "E1" is output as eventno "E1"
                // and ruleid "5". Otherwise the stored values pass through unchanged.
                if (!planEventno.equals("")) {
                    ruleid = eventno;
                    eventno = planEventno;
                }
                // String concatenation writes a NULL column as "null", so readers splitting on '@'
                // always see nine fields unless a value itself contains '@'.
                rundatalist.add(begintime+"@"+endtime+"@"+distance+"@"+time+"@"+eventno+"@"+pointstatus+"@"+pathseq+"@"+rowStudentno+"@"+ruleid);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return rundatalist;
    }

    /**
     * Returns every run of the current student regardless of status, newest first by id, as
     * RunDataItem objects; runway, pathseq and pointstatus are not loaded.
     */
    public List<RunDataItem> serachrunAllData(){
        String studentno = serachstudentno();
        List<RunDataItem> rundatalist = new ArrayList<RunDataItem>();
        try{
            // order by id desc relies on AUTOINCREMENT ids growing with each insert.
            Cursor cursor = getReadableDatabase().rawQuery("select begintime,endtime,distance,time,eventno,status from rundata where studentno=? order by id desc",new String[]{studentno});
            while (cursor.moveToNext()){
                RunDataItem runDataItem = new RunDataItem();
                String begintime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String endtime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String distance = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String time = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
                String eventno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
                String status = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)));
                runDataItem.setBegintime(begintime);
                runDataItem.setDistance(distance);
                runDataItem.setEndtime(endtime);
                runDataItem.setEventno(eventno);
                runDataItem.setStatus(status);
                runDataItem.setTime(time);
                rundatalist.add(runDataItem);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return rundatalist;
    }

    /**
     * Finds a run by its exact begintime and endtime strings; if several rows share them, the last
     * row the cursor returns wins, and null is returned when none match.
     */
    public String serachrunway(String begintime, String endtime){
        String runway = null;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select runway from rundata where begintime = ? and endtime = ?",new String[]{begintime, endtime});
            while (cursor.moveToNext()){
                // The column may hold a BLOB (written by updateRundataRunway1) or TEXT (written by
                // updateRundataRunway), so the stored type decides how it is read.
                int type = cursor.getType( cursor.getColumnIndex(cursor.getColumnName(0)) );
                if(type == Cursor.FIELD_TYPE_BLOB){
                    byte[]  runwayBytes = cursor.getBlob( cursor.getColumnIndex(cursor.getColumnName(0)));
                    // ISO-8859-1 maps each byte to one char with the same code, so every byte
                    // value survives the conversion to String.
                    runway = new String(runwayBytes, "ISO-8859-1");
                    System.out.println(type);
                }else {
                    runway = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return runway;
    }

    /**
     * Returns "distance,time" for the last run matching both times. With no match both parts stay
     * null and the result is the literal "null,null".
     */
    public String serachdistance(String begintime, String endtime){
        String distance = null;
        String time = null;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select distance, time from rundata where begintime = ? and endtime = ?", new String[]{begintime, endtime});
            while (cursor.moveToNext()){
                distance = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                time = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return distance+","+time;
    }

    /**
     * Returns the urladdress of the last row read, or null when the table is empty or the query
     * fails; the failure is printed but not logged under the shared tag.
     */
    public String SelectUrlAddress(){
        String urladdress=null;
        try {
            Cursor cursor=getReadableDatabase().rawQuery("select urladdress from urladdress",null);
            while (cursor.moveToNext()){
                urladdress=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return urladdress;
    }

    /**
     * Counts school rows whose studentname equals the given name; 0 also comes back when the query
     * fails.
     */
    public int serachschool(String username){
        int count = 0;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from school where studentname = ?",new String[]{username});
            if (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return count;
    }

    /**
     * Counts the current student's runs with status '0', the same rows serachrunData lists.
     */
    public int serachRundatatimes(){
        String studentno = serachstudentno();
        int timesnum = 0;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from rundata where status = '0' and studentno=?",new String[]{studentno});
            if (cursor.moveToNext()){
                timesnum = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return timesnum;
    }

    /**
     * Inserts one fence row. bindString rejects a null argument with IllegalArgumentException,
     * which lands in the catch, so any null parameter makes the method return false without
     * inserting.
     */
    public boolean insertGround(String id,String name,String center,String radius,String points,String eventno,String startdt,String enddt,String runtype){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The statement is compiled before the transaction starts; if compiling fails, the
            // finally still calls endTransaction with none open and that exception is caught
            // there.
            SQLiteStatement stat = db.compileStatement("insert into fencing (id,name,center,radius,points,eventno,startdt,"
                    + "enddt,runtype)  values(?,?,?,?,?,?,?,?,?)");
            // Only setTransactionSuccessful followed by endTransaction commits; returning from the
            // catch skips the first, so endTransaction rolls the insert back.
            db.beginTransaction();
            stat.bindString(1, id);
            stat.bindString(2, name);
            stat.bindString(3, center);
            stat.bindString(4, radius);
            stat.bindString(5, points);
            stat.bindString(6, eventno);
            stat.bindString(7,startdt);
            stat.bindString(8,enddt);
            stat.bindString(9,runtype);

            stat.executeInsert();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if(db!=null){
                try {
                    db.endTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Reached only when no exception occurred, so true means executeInsert completed.
        return true;
    }

    /**
     * Appends a row even if the same address is already stored; success and failure are reported
     * with debug log lines.
     */
    public boolean insertUrlAddress(String urladdress){
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement statement=db.compileStatement("insert into urladdress(urladdress)values(?)");
            db.beginTransaction();
            statement.bindString(1,urladdress);
            statement.executeInsert();
            db.setTransactionSuccessful();
            Log.d("urladdress","保存完成");
        }catch (Exception e){
            Log.d("urladdress","保存失败");
            return false;
        }finally {
            if(db!=null){
                try {
                    db.endTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Inserts one plan row with fifteen bound columns; pausemaxnum and eachpausetime are not among
     * them and stay NULL. A null argument fails the bind and returns false.
     */
    public boolean insertPlan(String malespeed,String maxtimesperday,String femalespeed,String malemiles,String femalemiles,String eventno,String atttype,String eventname,String startdt,String enddt,String starttm,String endtm,String weekrg,String areaid, String ruleid){
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement stat = db.compileStatement("insert into plan (malespeed,maxtimesperday,femalespeed,malemiles,femalemiles,eventno,atttype,eventname,"
                    + "startdt,enddt,starttm,endtm,weekrg,areaid,ruleid)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            db.beginTransaction();
            stat.bindString(1, malespeed);
            stat.bindString(2, maxtimesperday);
            stat.bindString(3, femalespeed);
            stat.bindString(4, malemiles);
            stat.bindString(5, femalemiles);
            stat.bindString(6, eventno);
            stat.bindString(7, atttype);
            stat.bindString(8, eventname);
            stat.bindString(9,startdt);
            stat.bindString(10,enddt);
            stat.bindString(11,starttm);
            stat.bindString(12,endtm);
            stat.bindString(13,weekrg);
            stat.bindString(14,areaid);
            stat.bindString(15,ruleid);

            stat.executeInsert();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if(db!=null){
                try {
                    db.endTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Inserts a pass-point row; areaid is what serachPoints filters on and eventno is what
     * serachPointsByEventno joins to plan.
     */
    public boolean insertPasspoint(String pathtype,String areaid,String pointarray,String eventno){
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement stat = db.compileStatement("insert into passpoint (pathtype,areaid,pointarray,eventno)  values(?,?,?,?)");
            db.beginTransaction();
            stat.bindString(1, pathtype);
            stat.bindString(2, areaid);
            stat.bindString(3, pointarray);
            stat.bindString(4, eventno);

            stat.executeInsert();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if(db!=null){
                try {
                    db.endTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Inserts a users row; the status argument decides whether it counts as the signed-in user
     * ('1') for the status-based readers. headimg and nickname stay NULL until updateUserMessage
     * sets them.
     */
    public boolean insertUsers(String username, String pwd, String sex, String birthday, String hight, String weight, String status){
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement stat = db.compileStatement("insert into users (username,pwd,sex,birthday,height,weight,status)  values(?,?,?,?,?,?,?)");
            db.beginTransaction();
            stat.bindString(1, username);
            stat.bindString(2, pwd);
            stat.bindString(3, sex);
            stat.bindString(4,birthday);
            stat.bindString(5,hight);
            stat.bindString(6,weight);
            stat.bindString(7,status);
            stat.executeInsert();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if(db!=null){
                try {
                    db.endTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Adds a news row holding nums; serachMessages reads the first row and updateNews rewrites
     * rows by their old value. Failures are only printed.
     */
    public void insertTimes(String nums) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement stat = db.compileStatement("insert into news (nums)  values(?)");
            db.beginTransaction();
            stat.bindString(1, nums);
            stat.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the LocNoteStatus key with value 0 each time it is called, so repeated calls leave
     * duplicate keys; serachLocNoteStatus and updateLocNoteStatus still work, reading the first
     * and updating all of them.
     */
    public void insertLocNoteStatus() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The literal 0 is stored into a TEXT-affinity column and comes back as "0" from
            // getString.
            SQLiteStatement stat = db.compileStatement("insert into systeminfo (infoname,value)  values('LocNoteStatus',0)");
            db.beginTransaction();
            stat.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts a school row without address, uid or h5url; those are filled later by insertAddress,
     * insertUUID and insertH5url keyed on studentno.
     */
    public void insertSchool(String studentno, String schoolno, String schoolname, String sex, String studentname, String classname, String inschool,String status) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement stat = db.compileStatement("insert into school (studentno,schoolno,schoolname,sex,studentname,classname,inschool,status)  values(?,?,?,?,?,?,?,?)");
            db.beginTransaction();
            stat.bindString(1, studentno);
            stat.bindString(2, schoolno);
            stat.bindString(3, schoolname);
            stat.bindString(4,sex);
            stat.bindString(5,studentname);
            stat.bindString(6,classname);
            stat.bindString(7,inschool);
            stat.bindString(8,status);
            stat.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    // Closing here shuts the helper's shared connection; the next
                    // getReadableDatabase or getWritableDatabase call reopens it.
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Upserts a school list entry keyed by schoolno: an existing row gets its other four columns
     * replaced, otherwise a new row is inserted. When context is not null, errors are also passed
     * to Tools.showInfo as full stack-trace text.
     */
    public void insertSchoollist(String schoolno, String schoolname, String address, String h5url, String androidkey, Context context) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Creating the table here lets the method work even on a file whose upgrade stopped
            // before schoollist was created.
            db.execSQL("create table if not exists schoollist(schoolno char[32],schoolname char[255],address char[200],h5url char[200],androidkey char[200])");
            // Only whether a row exists matters, so the cursor is closed right after moveToFirst
            // and before any write.
            Cursor cursor = db.rawQuery("SELECT * FROM schoollist WHERE schoolno = ?", new String[]{schoolno});

            boolean hasData = cursor.moveToFirst();
            cursor.close();

            // The update path runs without an explicit transaction; db.update commits on its own.
            if (hasData) {
                ContentValues values = new ContentValues();
                values.put("schoolname", schoolname);
                values.put("address", address);
                values.put("h5url", h5url);
                values.put("androidkey", androidkey);

                db.update("schoollist", values, "schoolno=?", new String[]{schoolno});
            } else {
                // Only this branch opens a transaction, which is why the finally checks
                // inTransaction before ending one.
                SQLiteStatement stat = db.compileStatement("insert into schoollist (schoolno,schoolname,address,h5url,androidkey)  values(?,?,?,?,?)");
                db.beginTransaction();

                stat.bindString(1, schoolno);
                stat.bindString(2, schoolname);
                stat.bindString(3, address);
                stat.bindString(4, h5url);
                stat.bindString(5, androidkey);

                stat.executeInsert();
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("insertSchoollist",e.getMessage());
            // The stack trace is rendered into a String through a StringWriter so it can be shown
            // as text rather than only printed.
            if (context != null) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionInfo = sw.toString();

                Tools.showInfo(context, exceptionInfo);
            }
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    // Guards endTransaction so the update path, which began no transaction, does
                    // not call it with none open.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Log.e("insertSchoollist",e.getMessage());
                if (context != null) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionInfo = sw.toString();

                    Tools.showInfo(context, exceptionInfo);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the h5url stored for a schoolno in schoollist, reading the column by name, or ""
     * when the school is unknown.
     */
    public String getSchoolH5url(String schoolno) {
        String h5url = "";
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT h5url FROM schoollist WHERE schoolno = ?", new String[]{schoolno});
            if (cursor != null && cursor.moveToFirst()) {
                h5url = cursor.getString(cursor.getColumnIndex("h5url"));
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return h5url;
    }

    /**
     * Same lookup as getSchoolH5url, returning the school's address column from schoollist.
     */
    public String getSchoolAddress(String schoolno) {
        String address = "";
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT address FROM schoollist WHERE schoolno = ?", new String[]{schoolno});
            if (cursor != null && cursor.moveToFirst()) {
                address = cursor.getString(cursor.getColumnIndex("address"));
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return address;
    }

    /**
     * Same lookup returning androidkey; it comes from the value passed to insertSchoollist for
     * that schoolno.
     */
    public String getSchoolKey(String schoolno) {
        String androidkey = "";
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT androidkey FROM schoollist WHERE schoolno = ?", new String[]{schoolno});
            if (cursor != null && cursor.moveToFirst()) {
                androidkey = cursor.getString(cursor.getColumnIndex("androidkey"));
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return androidkey;
    }

    /**
     * Builds a JSON array text of schoolno and schoolname pairs by string concatenation; an empty
     * table yields "[]". Values are inserted without escaping, so a quote inside a name ends up in
     * the output as it is.
     */
    public String getSchoollist(){
        String result="[";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("SELECT schoolno,schoolname FROM schoollist", null);
            if (cursor != null) {
                // mark stays 0 until the first element is written, so commas go only between
                // elements: two rows give [{...},{...}].
                int mark = 0;
                while (cursor.moveToNext()) {
                    String schoolno = cursor.getString(cursor.getColumnIndex("schoolno"));
                    String schoolname = cursor.getString(cursor.getColumnIndex("schoolname"));

                    if (mark == 0) {
                        result += "{\"schoolno\":\"" + schoolno + "\",\"schoolname\":\"" + schoolname + "\"}";
                        mark++;
                    } else {
                        result += ",{\"schoolno\":\"" + schoolno + "\",\"schoolname\":\"" + schoolname + "\"}";
                    }
                }
            }
            cursor.close();
            // The closing bracket is added only after the cursor is read without error.
            result += "]";
        } catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }

        return result;
    }

    /**
     * Returns how many schools schoollist holds, or 0 on error.
     */
    public int getSchoolllistNum(){
        int count = 0;
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from schoollist", null);
            if (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return count;
    }

    /**
     * Maps a plan ruleid to that plan's eventno, taking the first matching row; "" means no plan
     * has this ruleid. Both run inserts and serachrunData depend on the "" result to tell the
     * cases apart.
     */
    public String getRealEventno(String ruleid) {
        String eventno = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("SELECT eventno FROM plan WHERE ruleid = ?", new String[]{ruleid});
            if (cursor != null && cursor.moveToFirst()) {
                eventno = cursor.getString(cursor.getColumnIndex("eventno"));
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return eventno;
    }

    /**
     * Stores a finished run for the current student. The eventno argument is kept as ruleid and
     * replaced by the plan's eventno, so passing ruleid "5" for a plan whose eventno is "E1"
     * stores eventno "E1" and ruleid "5". Returns the new row id, or 0 when anything fails.
     */
    public long insertrundata(String beginime, String endime, String distance, String time, String eventno, String status, String pointstatus){
        SQLiteDatabase db = getWritableDatabase();
        long id = 0;
        // Read outside the try before the transaction, so a missing active school row stores "" as
        // studentno.
        String studentno = serachstudentno();
        String ruleid = eventno;
        try {
            // The lookup runs before beginTransaction, so its read does not happen inside this
            // insert's transaction. With no matching plan, eventno becomes "" in the stored row.
            eventno = getRealEventno(eventno);
            SQLiteStatement stat = db.compileStatement("insert into rundata (begintime,endtime,distance,time,eventno,status,pointstatus,studentno,ruleid)  values(?,?,?,?,?,?,?,?,?)");
            db.beginTransaction();
            stat.bindString(1, beginime);
            stat.bindString(2, endime);
            stat.bindString(3, distance);
            stat.bindString(4, time);
            stat.bindString(5, eventno);
            stat.bindString(6, status);
            stat.bindString(7, pointstatus);
            stat.bindString(8, studentno);
            stat.bindString(9, ruleid);
            // executeInsert returns the rowid of the new row, which is the AUTOINCREMENT id that
            // serachrunData(long) and getRunData look up.
            id = stat.executeInsert();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(db!=null){
                try {
                    db.endTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    /**
     * Same as the seven-argument insertrundata, with pathseq also stored; the ruleid swap and
     * studentno lookup happen in the same order.
     */
    public long insertrundata(String beginime, String endime, String distance, String time, String eventno, String status, String pointstatus, String pathseq){
        SQLiteDatabase db = getWritableDatabase();
        long id = 0;
        String studentno = serachstudentno();
        String ruleid = eventno;
        try {
            eventno = getRealEventno(eventno);
            SQLiteStatement stat = db.compileStatement("insert into rundata (begintime,endtime,distance,time,eventno,status,pointstatus,pathseq,studentno,ruleid)  values(?,?,?,?,?,?,?,?,?,?)");
            db.beginTransaction();
            stat.bindString(1, beginime);
            stat.bindString(2, endime);
            stat.bindString(3, distance);
            stat.bindString(4, time);
            stat.bindString(5, eventno);
            stat.bindString(6, status);
            stat.bindString(7, pointstatus);
            stat.bindString(8, pathseq);
            stat.bindString(9, studentno);
            stat.bindString(10, ruleid);
            id = stat.executeInsert();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(db!=null){
                try {
                    db.endTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    /**
     * Updates school rows by studentno, setting the address and also marking them active with
     * status 1, so this call can switch which school row the status readers see.
     */
    public void insertAddress(String address,String studentno){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("address",address);
            // The int 1 is stored as "1" under TEXT affinity, matching status = '1' in the
            // readers.
            values.put("status",1);
            db.update("school", values, "studentno=?", new String[]{studentno});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Sets h5url on the school rows with the given studentno without touching status.
     */
    public void insertH5url(String h5url,String studentno){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("h5url", h5url);
            db.update("school", values, "studentno=?", new String[]{studentno});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Assigns the given studentno to every run row whose studentno is NULL, such as rows stored
     * before the version 8 upgrade added the column, so the per-student run queries can find them.
     */
    public void updateRundataStudentno(String studentno){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("studentno", studentno);
            // A null selectionArgs is passed because the where clause has no placeholders.
            db.update("rundata", values, "studentno is NULL", null);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Appends an infoname/value pair without checking for an existing key; updateSysteminfo
     * changes existing ones.
     */
    public void insertSysteminfo(String infoname, String value){
        SQLiteDatabase db = getWritableDatabase();
        try{
            SQLiteStatement stat = db.compileStatement("insert into systeminfo (infoname,value)  values(?,?)");
            db.beginTransaction();
            stat.bindString(1,infoname);
            stat.bindString(2,value);
            stat.executeInsert();
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts one module row through ContentValues with the icon as a BLOB. db.insert opens no
     * transaction here, so the endTransaction in the finally has none to end and its exception is
     * caught and printed.
     */
    public void insertMokuai(String id,String modulename,String modulepermission,String parentid,
                            String ordernum,byte[] iconsrc,String absoluteurl,String ifopen,String moduletype){
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("modulename", modulename);
            values.put("modulepermission", modulepermission);
            values.put("parentid",parentid);
            values.put("ordernum",ordernum);
            values.put("iconsrc",iconsrc);
            values.put("absoluteurl",absoluteurl);
            values.put("ifopen",ifopen);
            values.put("moduletype",moduletype);
            // The empty nullColumnHack is only used by insert when values is empty, which cannot
            // happen here since nine columns are always put.
            db.insert("moukuai","",values);
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the uid on school rows with the given studentno; serachruntimes and serachuid read it
     * back from the active row.
     */
    public void insertUUID(String uuid, String studentno){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", uuid);
            db.update("school", values, "studentno=?", new String[]{studentno});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Replaces nums on every news row whose current value equals numsTemp; nothing changes when
     * none matches.
     */
    public void updateNews(String nums, String numsTemp){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nums",nums);
            db.update("news",values,"nums=?", new String[]{numsTemp});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Updates every systeminfo row keyed LocNoteStatus; if insertLocNoteStatus never ran, no row
     * exists, nothing is written and reads keep returning the default 2.
     */
    public void updateLocNoteStatus(int LocNoteStatus){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("value",LocNoteStatus);
            db.update("systeminfo",values,"infoname=?", new String[]{"LocNoteStatus"});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }
    /**
     * Changes the address of every active school row, unlike insertAddress which selects by
     * studentno.
     */
    public void updateSchoolAddress(String address){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("address",address);
            db.update("school",values,"status=?", new String[]{"1"});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }
    /**
     * Returns the weight of the signed-in user as stored text, or "" when none is marked.
     */
    public String searchUserWeight(){
        String weight = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select weight from users where status = '1'",null);
            if (cursor.moveToNext()){
                weight = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return weight;
    }

    /**
     * Writes the height column for all users rows with status '1'.
     */
    public void updateUserHight(String hight){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("height",hight);
            db.update("users",values,"status=?", new String[]{"1"});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Writes weight for all users rows with status '1'.
     */
    public void updateUserWeight(String weight){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("weight",weight);
            db.update("users",values,"status=?", new String[]{"1"});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Updates every systeminfo row with this infoname, then closes the shared connection; later
     * calls reopen it through the helper.
     */
    public void updateSysteminfo(String name, String value){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("value",value);
            db.update("systeminfo",values,"infoname=?", new String[]{name});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Sets status on rows matching the username; passing '1' makes that user the one the
     * status-based readers return, and other rows keep their status.
     */
    public void updateUserStatus(String username,String status){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status",status);
            db.update("users",values,"username=?", new String[]{username});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Sets the given status on every run whose status is not '0'; rows with status '0' are left
     * out.
     */
    public void updateRundataStatusTest(int status){
        try{
            SQLiteDatabase  db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status",status);
            // The '0' argument is compared as text, which matches because the column stores status
            // as text.
            db.update("rundata",values,"status!=?", new String[]{"0"});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Runs are addressed by their begintime and endtime pair; every row with both values gets the
     * new status.
     */
    public void updateRundataStatus(String beginime, String endime, int status){
        try{
            SQLiteDatabase  db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status",status);
            db.update("rundata",values,"begintime=? and endtime = ?", new String[]{beginime, endime});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Sets pointstatus for the run identified by begintime and endtime, stored as text like
     * status.
     */
    public void updateRundataPointStatus(String beginime, String endime, int pointstatus){
        try{
            SQLiteDatabase  db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pointstatus", pointstatus);
            db.update("rundata",values,"begintime=? and endtime = ?", new String[]{beginime, endime});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Stores the route as TEXT; serachrunway then reads it with getString.
     */
    public void updateRundataRunway(String begintime, String endtime, String runway){
        try{
            SQLiteDatabase  db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("runway", runway);
            db.update("rundata",values,"begintime=? and endtime = ?", new String[]{begintime, endtime});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Stores the route as raw bytes; serachrunway reads this form back through getBlob and
     * ISO-8859-1 decoding.
     */
    public void updateRundataRunway1(String begintime, String endtime, byte[] runway){
        try{
            SQLiteDatabase  db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("runway", runway);
            db.update("rundata",values,"begintime=? and endtime = ?", new String[]{begintime, endtime});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Clears account-bound data on sign-out in this order: school rows (deleteUsers), plans, pass
     * points, modules and fences. The users, rundata, systeminfo, news, urladdress and schoollist
     * tables are kept. Each delete catches its own errors, so one failure does not stop the
     * others.
     */
    public void exit(){
        try{
            deleteUsers();
            deletePlan();
            deletePasspoint();
            deleteMokuai();
            deleteGround();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Sets nickname and headimg on the rows with the given username.
     */
    public void updateUserMessage(String username,String nickname, String headimg){
        try{
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nickname",nickname);
            values.put("headimg",headimg);
            db.update("users",values,"username=?", new String[]{username});
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Returns studentno, uid and schoolno of the active school row joined with commas, for example
     * "S1,U1,10"; a NULL uid shows as "null", and no active row gives "".
     */
    public String serachruntimes(){
        String runtimes = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select studentno,uid,schoolno from school where status = '1'",null);
            if (cursor.moveToNext()){
                runtimes = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                runtimes = runtimes+","+cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                runtimes = runtimes+","+cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return runtimes;
    }
    /**
     * Unlike the list form, this returns one run by id as eight '@'-joined fields with no
     * studentno and no eventno/ruleid swap; null means no row has that id.
     */
    public String serachrunData(long id){
        String run = null;
        try{
            // id is a long, so concatenating it into the SQL yields only digits and an optional
            // minus sign.
            Cursor cursor = getReadableDatabase().rawQuery("select begintime,endtime,distance,time,eventno,pointstatus,pathseq,ruleid from rundata where id = "+id,null);
            if (cursor.moveToNext()){
                String begintime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String endtime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String distance = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String time = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
                String eventno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
                String pointstatus = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)));
                String pathseq = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(6)));
                String ruleid = cursor.getString(cursor.getColumnIndex("ruleid"));
                run = begintime+"@"+endtime+"@"+distance+"@"+time+"@"+eventno+"@"+pointstatus+"@"+pathseq+"@"+ruleid;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return run;
    }

    /**
     * Returns the run's columns as a map keyed by column name (begintime, endtime, distance, time,
     * eventno, pointstatus, pathseq, ruleid); the map is empty when the id is absent.
     */
    public HashMap<String,String> getRunData(long id){
        HashMap<String, String> runHashMap = new HashMap<String, String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select begintime,endtime,distance,time,eventno,pointstatus,pathseq,ruleid from rundata where id = ?",new String[]{String.valueOf(id)});
            if (cursor.moveToNext()){
                int columnnum = cursor.getColumnCount();
                // getString(i) reads by position; NULL columns are stored as null values under
                // their key.
                for (int i = 0 ; i < columnnum; i++) {
                    runHashMap.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return runHashMap;
    }

    /**
     * Address of the active school row from the school table, not from schoollist.
     */
    public String serachschooladdress(){
        String address = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select address from school where status = '1'",null);
            if (cursor.moveToNext()){
                address = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return address;
    }

    /**
     * h5url of the active school row, set by insertH5url, or "".
     */
    public String serachschoolh5url(){
        String h5url = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select h5url from school where status = '1'",null);
            if (cursor.moveToNext()){
                h5url = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return h5url;
    }

    /**
     * uid of the active school row, as stored by insertUUID, or "".
     */
    public String serachuid(){
        String uid = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select uid from school where status = '1'",null);
            if (cursor.moveToNext()){
                uid = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return uid;
    }
    /**
     * schoolno of the first active school row, or "" when none is active.
     */
    public String serachschoolno(){
        String schoolno = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select schoolno from school where status = '1'",null);
            if (cursor.moveToNext()){
                schoolno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return schoolno;
    }

    /**
     * Returns nums from the first news row or "" when the table is empty.
     */
    public String serachMessages(){
        String nums = "";
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select nums from news",null);
            if (cursor.moveToNext()){
                nums = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return nums;
    }

    /**
     * Deletes all rows of the school table, which leaves no active school row; the users table is
     * not touched.
     */
    public void deleteUsers(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            String sql = "DELETE FROM school;";
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Removes every module row; serachMokuainum then reports "0".
     */
    public void deleteMokuai(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            String sql = "DELETE FROM moukuai;";
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Drops and recreates plan instead of deleting rows. The recreated table has no pausemaxnum or
     * eachpausetime columns, so after this runs getplan's map lacks those keys.
     */
    public void deletePlan(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            // IF EXISTS keeps the drop from throwing when the table is already gone.
            db.execSQL("DROP TABLE IF EXISTS plan");
            db.execSQL("create table if not exists plan(id INTEGER PRIMARY KEY AUTOINCREMENT,malespeed char[50],maxtimesperday char[50],femalespeed char[50],malemiles char[50],femalemiles char[50],eventno char[50],atttype char[50],eventname char[50],startdt char[20],enddt char[20],starttm char[10],endtm char[10],weekrg char[20],areaid char[50],ruleid char[10])");
//      学校跑步参数配置表
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Removes all pass points for every area and event.
     */
    public void deletePasspoint(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            String sql = "DELETE FROM passpoint;";
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * Removes all fence rows.
     */
    public void deleteGround(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            String sql = "DELETE FROM fencing;";
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }
    /**
     * Removes every run for every student; exit does not call this.
     */
    public void deleteRundata(){
        try{
            SQLiteDatabase db = getWritableDatabase();
            String sql = "DELETE FROM rundata;";
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
    }

    /**
     * sex of the active school row, or "".
     */
    public String serachsex(){
        String sex = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select sex from school where status = '1'",null);
            if (cursor.moveToNext()){
                sex = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return sex;
    }

    /**
     * Returns every column of the first plan row whose eventno matches, keyed by column name; an
     * empty map means no such plan.
     */
    public HashMap<String,String> getplan(String eventno){
        HashMap<String,String> map = new HashMap<>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select * from plan where eventno=?",new String[]{eventno});
            if (cursor.moveToNext()){
                int columnnum = cursor.getColumnCount();
                for (int i = 0 ; i < columnnum; i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return map;
    }
    /**
     * Reads malemiles from whichever plan row the cursor returns first, since the query has no
     * filter or order.
     */
    public String serachrunplan(){
        String malemiles = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select malemiles from plan  ",null);
            if (cursor.moveToNext()){
                malemiles = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return malemiles;
    }

    /**
     * Returns malespeed from the first plan row, or the range "0.9-8" when there is no plan or the
     * query fails.
     */
    public String serachrunspeed(){
        String malespeed = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select malespeed from plan  ",null);
            if (cursor.moveToNext()){
                malespeed = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        // The fallback uses the "low-high" form that convSpeedStr splits on '-'.
        return malespeed.equals("")?"0.9-8":malespeed;
    }

    /**
     * Lists plans active at a date, time and weekday as "ruleid,eventname,atttype" strings, with
     * duplicates removed by distinct.
     */
    public List<String> serachrunplanByTime(String dt, String tm, String weekday){
        List<String> list=new ArrayList<String>();
        try{
            // The date and time checks are plain string comparisons, so they hold only when dt, tm
            // and the stored values share one fixed-width, zero-padded format. instr returns the
            // 1-based position of weekday in weekrg, and any non-zero position counts as true.
            Cursor cursor = getReadableDatabase().rawQuery("select distinct ruleid,eventname,atttype from plan where startdt <= ? and enddt >= ? and starttm <= ? and endtm >= ? and instr(weekrg,?)",new String[]{dt, dt, tm, tm, weekday});
            while (cursor.moveToNext()){
                list.add(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))) + "," 
                			+ cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)))
                			+ "," + cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * Lists every plan as "eventno,eventname" in cursor order.
     */
    public List<String> serachrunplanall(){
        List<String> list=new ArrayList<String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select eventno,eventname from plan",null);
            while (cursor.moveToNext()){
                list.add(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))) + ","+ cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }
    
    /**
     * Turns a speed range in metres per second into minutes per kilometre. For "0.9-8": 1000/8/60
     * = 2.08 and 1000/0.9/60 = 18.52, giving "2.08-18.52分钟/公里". A null argument throws
     * NullPointerException and non-numeric parts throw NumberFormatException to the caller.
     */
    public String convSpeedStr(String sped) {
    	String[] sps = sped.split("-");
    	// Exactly one '-' is needed; other inputs such as "3" or "1-2-3" take the other branch.
    	if (sps.length == 2) {
    		// m/s range to min/km range; the higher speed gives the lower bound
    		return String.format("%.2f-%.2f分钟/公里", 
    				1000/Float.parseFloat(sps[1])/60, 
    				1000/Float.parseFloat(sps[0])/60);
    	} else {
    		// Returned as given with the metres-per-second unit added, for example "3" becomes
    		// "3米/秒".
    		return sped + "米/秒";
    	}
    }

    /**
     * Each plan row becomes its fourteen selected columns joined by '|' in select order; ruleid,
     * pausemaxnum and eachpausetime are not included.
     */
    public List<String> getrunplanall(){
        List<String> list=new ArrayList<String>();
        try{
            String sql = "select malespeed,maxtimesperday,femalespeed,malemiles,femalemiles,eventno,atttype,eventname,startdt,"
                    +"enddt,starttm,endtm,weekrg,areaid from plan";
            Cursor cursor = getReadableDatabase().rawQuery(sql,null);
            String row = "";
            while (cursor.moveToNext()){
                row = "";
                // The separator is added only once row holds text, so no leading '|' appears; NULL
                // columns are appended as "null".
                for (int i=0, icnt=cursor.getColumnCount(); i<icnt; i++) {
                    if (!row.equals("")) {
                        row += "|";
                    }
                    row += cursor.getString(i);
                }
                list.add(row);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * Returns the name of an enabled module by id. Because the loop reads all rows, the last one
     * in ordernum order wins when ids repeat; "" means no enabled module has this id.
     */
    public String serachMokuaiforName(String mokuaiid){
        String modulename = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select modulename from moukuai where id = ? and ifopen = 1 order by ordernum",new String[]{mokuaiid});
            // ordernum is text, so the sort is by string, placing "10" before "2".
            while (cursor.moveToNext()){
                modulename = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return modulename;
    }

    /**
     * Same lookup as serachMokuaiforName, returning the module's absoluteurl.
     */
    public String serachMokuaiforip(String mokuaiid){
        String absoluteurl = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select absoluteurl from moukuai where id = ? and ifopen = 1 order by ordernum",new String[]{mokuaiid});
            while (cursor.moveToNext()){
                absoluteurl = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return absoluteurl;
    }

    /**
     * Returns the icon bytes of an enabled module by id; when no row matches, the initial
     * 1024-byte zeroed array is returned, and a NULL icon yields null from getBlob.
     */
    public byte[] serachMokuaiforImage(String mokuaiid){
        byte[] iconsrc = new byte[1024];
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select iconsrc from moukuai where id = ? and ifopen = 1 order by ordernum",new String[]{mokuaiid});
            while (cursor.moveToNext()){
                iconsrc = cursor.getBlob(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return iconsrc;
    }

    /**
     * Lists ids of enabled child modules under parentid in ordernum text order.
     */
    public List<String> serachMokuaiforid(String parentid){
        List<String> list=new ArrayList<String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select id from moukuai where parentid = ? and ifopen = 1 order by ordernum",new String[]{parentid});
            while (cursor.moveToNext()){
                list.add(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * Lists enabled top-level modules, those with parentid 0, as "id,modulename" strings ordered
     * by ordernum.
     */
    public List<String> serachMokuai(){
        List<String> list=new ArrayList<String>();
        try{
            // parentid = 0 compares against an integer literal; SQLite converts it to text for the
            // TEXT-affinity column, so rows storing "0" match.
            Cursor cursor = getReadableDatabase().rawQuery("select modulename,id from moukuai where parentid = 0 and ifopen = 1 order by ordernum",null);
            while (cursor.moveToNext()){
                String modulename = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                list.add(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)))+","+modulename);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * Returns the count of all module rows as a String, "" only when the query fails.
     */
    public String serachMokuainum(){
        String mokuainum = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from moukuai ",null);
            while (cursor.moveToNext()){
                mokuainum = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return mokuainum;
    }

    /**
     * Returns the number of plan rows as a String, or "" on error.
     */
    public String serachrunplanNumber(){
        String runplannum = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from plan",null);
            if (cursor.moveToNext()){
                runplannum = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return runplannum;
    }

    //测试
    public String ceshi(){
        // Returns the school row count as a String, counting both active and inactive rows.
        String ceshi = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from school",null);
            if (cursor.moveToNext()){
                ceshi = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return ceshi;
    }


    //女生
    public String serachrunplan2(){
        // Counterpart of serachrunplan for the femalemiles column of the first plan row.
        String femalemiles = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select femalemiles from plan ",null);
            if (cursor.moveToNext()){
                femalemiles = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return femalemiles;
    }
    /**
     * Counterpart of serachrunspeed for femalespeed, with the same "0.9-8" fallback when there is
     * no value.
     */
    public String serachrunspeed2(){
        String femalespeed = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select femalespeed from plan ",null);
            if (cursor.moveToNext()){
                femalespeed = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return femalespeed.equals("")?"0.9-8":femalespeed;
    }

    /**
     * Returns the names of all fences in cursor order; the studentno argument is not used by the
     * query.
     */
    public List<String> serachGroundName(String studentno){
        List<String> list=new ArrayList<String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select name from fencing",null);
            while (cursor.moveToNext()){
                list.add(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * Lists the fence names a plan allows at a time and weekday. The eventno argument is compared
     * to plan.ruleid, and both time bounds are strict, so a tm exactly equal to starttm or endtm
     * matches nothing.
     */
    public List<String> serachGroundByNo(String eventno, String tm, String weekday){
        List<String> list=new ArrayList<String>();
        try{
            // The where clause on p columns drops fences without a matching plan, so the left join
            // acts as an inner join. Wrapping areaid in commas tests list membership: areaid
            // "3,12" becomes ",3,12,", which matches f.id "12" through '%,12,%' but not "2". In a
            // plain Java string "%%" stays two percent signs, and LIKE treats them like one.
            Cursor cursor = getReadableDatabase().rawQuery("select f.eventno,f.name,f.center,f.radius,f.points from fencing f left join plan p on f.eventno=p.eventno "
            		+ "where p.ruleid = ? and p.starttm < ? and p.endtm > ? and instr(weekrg,?) and (','||p.areaid||',') like '%%,'||f.id||',%%' "
            		+ " group by f.name",
                    new String[]{eventno, tm, tm, weekday});
            while (cursor.moveToNext()){
                // Only the name column is kept; group by f.name already collapses fences that
                // share a name.
                String name=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                list.add(name);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * For a fence name, returns one shape string per matching fence and plan pair at the given
     * time, using the same strict time check and areaid membership test as serachGroundByNo but no
     * weekday filter.
     */
    public List<String> serachGroundParam(String name, String tm){
        List<String> list=new ArrayList<String>();
        try{
			String query = "select f.eventno,f.center,f.radius,f.points,f.id,p.areaid from fencing f left join plan p on f.eventno=p.eventno where f.name = ? and p.starttm < ? and p.endtm > ? and (','||p.areaid||',') LIKE '%,'||f.id||',%'";
					
            Cursor cursor = getReadableDatabase().rawQuery(
            		query,
                    new String[]{name, tm, tm});
            while (cursor.moveToNext()){
                String center=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String radius=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String points=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
                String id=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
                // A blank center marks a polygon, stored as "poly@id@points"; otherwise it is a
                // circle, "circ@center;radius".
                if (StringUtils.isBlank(center)) {
                	list.add("poly@"+id+"@"+points);
				} else {
					list.add("circ@"+center+";"+radius);
				}
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }


    /**
     * 获取围栏类型
     */
    public List<String> serachGroundruntype(String eventno, String name, String tm){
        // Returns "id;points;runtype" for fences matching both eventno and name; the tm argument
        // is not used by the query.
        List<String> list=new ArrayList<String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select id,points,runtype from fencing where eventno = ? and name = ?",
                    new String[]{eventno, name});
            while (cursor.moveToNext()){
                String id=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String points=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String runtype=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                list.add(id+";"+points+";"+runtype);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * 获取围栏跑步信息
     */
    public String serachGroundruntype(String id){
        // Overload that returns the points of the first fence with this id, or "" when none match.
        String points = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select points from fencing where id = ?",
                    new String[]{id});
            if (cursor.moveToNext()){
                points=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return points;
    }

    /**
     * Lists pass points of one area as "id@pointarray", in cursor order.
     */
    public List<String> serachPoints(String areaid){
        List<String> list=new ArrayList<String>();
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select id,pointarray from passpoint where areaid = ?",
                    new String[]{areaid});
            while (cursor.moveToNext()){
                String id=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String pointarray=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                list.add(id+"@"+pointarray);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * The eventno argument is matched against plan.ruleid, so it expects a ruleid. Each result is
     * "id@pointarray@areaid", with "null" when areaid is blank.
     */
    public List<String> serachPointsByEventno(String eventno){
        List<String> list=new ArrayList<String>();
        try{
            // Filtering on p.ruleid drops pass points with no plan row, so this left join behaves
            // as an inner join; a pass point joined to several plans sharing the ruleid appears
            // once per plan.
            Cursor cursor = getReadableDatabase().rawQuery("select f.id,f.areaid,f.pointarray from passpoint f "
            		+ "left join plan p on f.eventno=p.eventno where p.ruleid  = ?",
                    new String[]{eventno});
            while (cursor.moveToNext()){
                String id=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String pointarray=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String areaid = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                list.add(id+"@"+pointarray+"@"+(StringUtils.isBlank(areaid)?"null":areaid));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return list;
    }

    /**
     * Returns the pointarray of the pass point with this id, or "" when none.
     */
    public String serachPointsforid(String pointid){
        String points = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select pointarray from passpoint where id = ?",
                    new String[]{pointid});
            if (cursor.moveToNext()){
                points=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return points;
    }

    /**
     * Returns the atttype of the first plan with this eventno, or "" when no plan matches.
     */
    public String serachatttype(String eventno){
        String atttype = "";
        try{
            Cursor cursor = getReadableDatabase().rawQuery("select atttype from plan where eventno = ?",
                    new String[]{eventno});
            if (cursor.moveToNext()){
                atttype=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("zxld",e.getMessage());
        }
        return atttype;
    }
}
