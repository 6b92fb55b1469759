/*
 * Static helpers: a reversible XOR-plus-Base64 encoding of a long, a reflection-based CSV parser
 * that fills public fields, a device-derived UUID, a stack dump to the debug log, a drawable
 * lookup by name, and a JSON signer. MD builds the signature through jsonToNothing, which sorts
 * and joins the entries, and then through md5. The only shared state is the constant used by
 * Encode.
 */
package jp.dranonex.alarmIllya.etc;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import jp.dranonex.alarmIllya.R;

/**
 * illya共通クラス
 */
public class ZUtils {
    /**
     * XOR constant for Encode; XOR with the same value again recovers the input.
     */
    final static Long passWord = 74983298101027L;

    public static String Encode(Long v)
    {
        // A null argument fails on unboxing. The XOR result's decimal digits are encoded as UTF-8
        // and then Base64 DEFAULT, which appends a line break to the output.
        Long l = v ^ passWord;
        byte[] bytes =
                Base64.encode(l.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * Conversion kind for each CSV column; field types not matched below fall back to _str.
     */
    enum EFiledType{
        _int,
        _float,
        _str,
        _bool,
    }

    /**
     * CSV文字列を指定クラスのインスタンスのリストに変換する
     * @param classTgt 変換先のクラス
     * @param str CSV文字列
     * @return 変換結果。データ行が無い場合はnull
     * @throws Exception
     */
    public static <T> List<T> ParseCsv(Class<T> classTgt, String str) throws Exception{

        T c = null;

//ファイル文字列一行ずつにする
        String [] tmp = str.replace("\r","").split("\n");
//加工するもの無し
        if(tmp.length < 2){
            // No rows below the header, such as an empty string or a header line alone, returns
            // null rather than an empty list.
            return null;
        }
//カラム名の取得
        String [] columns = tmp[0].split(",");
//変換先クラスのpublicフィールド取得
        Field [] fields = classTgt.getFields();
        // Both arrays are indexed by column position. A column with no public field of the same
        // name keeps null entries, so the row loop below skips it.
        EFiledType [] fieldTypes = new EFiledType[columns.length];
        Field [] fieldsFixed = new Field[columns.length];

//テーブルのカラムとクラスのフィールドを突き合わせて、型を決定。フィールドのセットアップが完了
        for(int i = 0 ; i < columns.length; i ++){
            for(int j = 0; j < fields.length; j++){
                if(columns[i].equals(fields[j].getName())){
                    Class<?> type = fields[j].getType(); // この出力でクラスのタイプがわかる

                    // A field declared Object or Number also passes the first test, because either
                    // accepts Integer, and is treated as _int.
                    if(type.isAssignableFrom(Integer.class) || type.isAssignableFrom(int.class)){
                        fieldTypes[i] = EFiledType._int;
                    }else if(type.isAssignableFrom(String.class)){
                        fieldTypes[i] = EFiledType._str;
                    }else if(type.isAssignableFrom(Boolean.class) || type.isAssignableFrom(boolean.class)){
                        fieldTypes[i] = EFiledType._bool;
                    }else if(type.isAssignableFrom(Float.class) || type.isAssignableFrom(float.class)){
                        fieldTypes[i] = EFiledType._float;
                    }else{
                        fieldTypes[i] = EFiledType._str;
                    }
                    fieldsFixed[i] = fields[j];
                }
            }
        }

        List<T> items = new ArrayList<>();
        for (int i = 1; i < tmp.length; i ++){
            /** 行の並び順でカラムを突き合わせる文字列型で取得。
             * ""による囲い込みは未対応。囲い込みがあるなら頭の""を取ってから*/
            String[] cols = tmp[i].split("(?<!\\\\),", -1);
            // Needs a public no-argument constructor; the object joins the list before its fields
            // are set.
            c = classTgt.newInstance();
            items.add(c);
            for(int j = 0; j < fieldTypes.length; j ++){
                if(fieldTypes[j] == EFiledType._str){
                    fieldsFixed[j].set(c, cols[j].replace("\\n", "\n").replace("\\,",","));
                }else if(fieldTypes[j] == EFiledType._int){
                    // Empty numeric or boolean cells leave the field at its default (0, false or
                    // null for boxed types), while empty string cells still set "".
                    if(cols[j] != null && cols[j].length() > 0)
                        fieldsFixed[j].set(c, Integer.parseInt(cols[j]));
                }else if(fieldTypes[j] == EFiledType._float){
                    if(cols[j] != null && cols[j].length() > 0)
                        fieldsFixed[j].set(c, Float.parseFloat(cols[j]));
                }else if(fieldTypes[j] == EFiledType._bool){
                    if(cols[j] != null && cols[j].length() > 0)
                        fieldsFixed[j].set(c, Boolean.parseBoolean(cols[j]));
                }
            }
        }
        return items;
    }
    /**
     * 端末情報から、同じ端末では常に同じになるIDを生成する
     * @return ID文字列
     */
    public static String getUniquePsuedoID()
    {
        String serial, m_szDevIDShort;
        // "35" followed by seven digits, each the length of one Build string mod 10; a BOARD of
        // length 7 contributes the digit 7.
        m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        try
        {
            // Reads SERIAL by reflection; if that throws, the fixed text "serial" is hashed
            // instead. Both paths build the UUID from the two hash codes, widened to the high and
            // low 64 bits.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

        }
        catch (Exception e)
        {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * デバッグ用コールスタック出力
     */
    public static void printCallStatck(String tag) {
        // A fresh Throwable captures the current stack; the first frame is this method itself.
        // Each frame is logged as class, file, line and method, followed by a separator.
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        if (stackElements != null) {
            for (int i = 0; i < stackElements.length; i++) {
                Log.d(tag, stackElements[i].getClassName()+"/t");
                Log.d(tag, stackElements[i].getFileName()+"/t");
                Log.d(tag, stackElements[i].getLineNumber()+"/t");
                Log.d(tag, stackElements[i].getMethodName());
                Log.d(tag, "-----------------------------------");
            }
        }
    }

    /**
     * 画像名を渡してIDを返す
     */
    public static int getImageResourceId(String srcStr) {

        // Looks up the public static field with this name in R.drawable. getInt ignores the
        // instance for a static field. When the lookup throws, for example for an unknown name,
        // the rotate_card2 animator id is returned.
        R.drawable rDrawable = new R.drawable();
        int imgId = R.animator.rotate_card2;
        try {
            Field field = R.drawable.class.getField(srcStr);
            imgId = field.getInt(rDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgId;
    }

    /**
     * Changes obj in place. A temporary "key" entry is included in the hashed string and then
     * removed, so only "token" remains added. An existing "token" is hashed too and then
     * overwritten, and an existing "key" entry is lost.
     */
    public static void MD(JSONObject obj)
    {
        try
        {
            obj.put("key", "");
            obj.put("token", md5(jsonToNothing(obj)));
            obj.remove("key");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns each entry into key=value, using getString's string form of non-string values, sorts
     * the pairs as whole strings and joins them with "&". For example, {b:2, a:1} becomes a=1&b=2,
     * and an empty object gives "".
     */
    public static String jsonToNothing(JSONObject json)
    {
        String result = "";

        try
        {
            Iterator<String> keys = json.keys();
            List<String> tmpResult = new ArrayList<>();
            while (keys.hasNext())
            {
                String key = keys.next();
                String value = json.getString(key);
                value = key + "=" + value;
                tmpResult.add(value);
            }

            Collections.sort(tmpResult);

            // The flag keeps "&" from being placed before the first pair.
            boolean isFirst = false;
            for (int i = 0; i < tmpResult.size(); i++)
            {
                if (!isFirst)
                {
                    result = tmpResult.get(i);
                    isFirst = true;
                } else
                {
                    result = result + "&" + tmpResult.get(i);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String md5(final String s)
    {
        // Null or empty input returns "" without hashing; any failure below is printed and also
        // yields "".
        if (TextUtils.isEmpty(s))
        {
            return "";
        }

        try
        {
            final String MD5 = "";
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
            {
                // Masking with 0xFF maps negative bytes to 0–255, so the byte -1 becomes "ff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                if (h.length() == 1)
                    h = "" + h;
                hexString.append(h);
            }

            return hexString.toString();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
