/*
 * Static helpers used across the app: reversible encoding of long values, loading and decoding
 * text assets, turning CSV text into objects through reflection, and signing a JSONObject with a
 * digest of its sorted fields. Further helpers build a device-derived UUID, log the call stack,
 * resolve drawable ids by name and shift view margins. ParseCsv's assetFileName parameter carries
 * the CSV text itself, not a file name. MD relies on jsonToNothing and md5 to compute its token.
 * The only static field is the constant shared by Encode and DeEncode.
 */
package com.fenridor.Illyaalarm.etc;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridor.Illyaalarm.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ZUtils {
    /**
     * XOR mask shared by Encode and DeEncode; changing it makes strings encoded earlier decode to
     * different numbers.
     */
    final static Long passWord = 74983298101027L;

    /**
     * XORs the value with the mask and Base64-encodes the decimal text of the result;
     * Base64.DEFAULT ends the output with a newline. A null argument throws NullPointerException
     * when it is unboxed.
     */
    public static String Encode(Long v)
    {
        Long l = v ^ passWord;
        byte[] bytes =
                Base64.encode(l.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * Reverses Encode: it decodes the Base64 text to decimal digits, parses them and XORs with the
     * same mask, since x ^ m ^ m == x. Invalid Base64 or non-numeric text throws to the caller.
     */
    public static Long DeEncode(String hashed)
    {
        byte[] decoded = Base64.decode(hashed.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        return Long.parseLong(new String(decoded)) ^ passWord;
    }

    /**
     * Applies a character-by-character XOR pass with the key, then decodes the result as Base64
     * into UTF-8 text; ReadStr runs every asset it reads through this.
     */
    public static String fomart(String v)
    {
        char[] key = "".toCharArray();
        char[] input = v.toCharArray();
        for (int i = 0; i < input.length; ++i)
        {
            input[i] ^= key[i % key.length];
        }
        String str = new String(input);
        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
        bytes = Base64.decode(str, Base64.DEFAULT);
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * Reads the whole asset as UTF-8, one character at a time, then decodes it with fomart. On
     * failure it reports the asset name to analytics and crash logging and returns s as it stands:
     * "" if reading failed, or the raw undecoded text if only decoding failed.
     */
    public static String ReadStr(String fileName, Context context)
    {
        List<String> str = new ArrayList<>();
        String s = "";
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream;
        try
        {
            fileName = fileName + "";
            inputStream = assetManager.open(fileName);
            InputStreamReader input = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader buffer = new BufferedReader(input);

            StringBuffer stringBuffer = new StringBuffer();
            int i;
            while ((i = buffer.read()) > -1)
            {
                char c = (char)i;
                stringBuffer.append(c);
            }
            buffer.close();
            s = stringBuffer.toString();
            s = ZUtils.fomart(s);
        }
        catch (Exception e)
        {
            Bundle params = new Bundle();
                    params.putString(context.getResources().getString(R.string.firebase_mainApplication_readCsvErr) +
                            "_" + fileName, context.getResources().getString(R.string.firebase_NG));
            VariableClass.logEvent("MainApplication", params);

            VariableClass.crashLog("readFromCSV_" + fileName);

            VariableClass.crashReport(e);

            e.printStackTrace();
        }

        return s;
    }

    /**
     * Kinds of column ParseCsv can convert; fields of any other type are filled as text.
     */
    enum EFiledType
    {
        _int,
        _float,
        _str,
        _bool
    }

    /**
     * Builds one T for each line after the header, matching each header name to a public field of
     * T with the same name. Returns null when fewer than two lines are present. T needs a public
     * no-argument constructor, and any parse or reflection error is thrown out of the method, so
     * no partial list is returned.
     */
    public static <T> List<T> ParseCsv(Class<T> type, String assetFileName) throws Exception
    {
        // Removing carriage returns lets CRLF files split into the same lines as LF files.
        assetFileName = assetFileName.replace("\r", "");
        String[] lineString = assetFileName.split("\n");

        if (lineString.length < 2)
        {
            return null;
        }

        String[] fieldNames= lineString[0].split(",");

        Field fields[] = type.getFields();

        EFiledType[] types = new EFiledType[fieldNames.length];
        Field[] annotations = new Field[fieldNames.length];

        // A header column with no matching field keeps a null kind, and the row loop then skips
        // it, so extra columns are ignored.
        for (int k = 0; k < fieldNames.length; ++k)
        {
            for (int i = 0; i < fields.length; ++i)
            {
                if (fieldNames[k].equals(fields[i].getName()))
                {
                    Class<?> subType = fields[i].getType();
                    // An Object field also passes the Integer check first, so it would receive an
                    // Integer.
                    if (subType.isAssignableFrom(Integer.class) || subType.isAssignableFrom(int.class))
                    {
                        types[k] = EFiledType._int;
                    }
                    else if (subType.isAssignableFrom(String.class))
                    {
                        types[k] = EFiledType._str;
                    }
                    else if (subType.isAssignableFrom(Boolean.class) || subType.isAssignableFrom(boolean.class))
                    {
                        types[k] = EFiledType._bool;
                    }
                    else if (subType.isAssignableFrom(Float.class) || subType.isAssignableFrom(float.class))
                    {
                        types[k] = EFiledType._float;
                    }
                    else
                    {
                        types[k] = EFiledType._str;
                    }

                    annotations[k] = fields[i];
                }
            }
        }

        List<T> ans = new ArrayList<>();
        for (int k = 1; k < lineString.length; ++k)
        {
            // Splits on commas not preceded by a backslash, so the line a\,b,c gives the cells
            // a\,b and c. The limit -1 keeps empty trailing cells so columns stay aligned. A row
            // with fewer cells than header columns throws ArrayIndexOutOfBoundsException.
            String[] value = lineString[k].split("(?<!\\\\),", -1);
            T mInfo = type.newInstance();
            ans.add(mInfo);
            for (int i = 0; i < types.length; ++i)
            {
                   if (types[i] == EFiledType._int)
                {
                    // An empty numeric or boolean cell leaves the field at its default value
                    // instead of failing to parse.
                    if (value[i] != null && value[i].length() > 0)
                        annotations[i].set(mInfo, Integer.parseInt(value[i]));
                }
                else if (types[i] == EFiledType._str)
                {
                    annotations[i].set(mInfo, value[i].replace("", "\n").replace("\\,", ","));
                }
                else if (types[i] == EFiledType._float)
                {
                    if (value[i] != null && value[i].length() > 0)
                        annotations[i].set(mInfo, Float.parseFloat(value[i]));
                }
                else if (types[i] == EFiledType._bool)
                {
                    // parseBoolean gives true only for "true" in any letter case; any other text
                    // becomes false.
                    if (value[i] != null && value[i].length() > 0)
                        annotations[i].set(mInfo, Boolean.parseBoolean(value[i]));
                }
            }
        }

        return ans;
    }

    /**
     * Adds a temporary "key" entry, stores the digest of all entries as "token", then removes
     * "key", so the object keeps the token but not the key. Errors are only printed, which may
     * leave obj without a token.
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
     * Joins the top-level entries as key=value pairs, sorted as whole strings and separated by &,
     * so {b:2,a:1} gives a=1&b=2 whatever order JSONObject keeps its keys in. If reading fails,
     * the result stays "".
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

    /**
     * Hex-encodes a digest of the UTF-8 bytes of s. Null or empty input returns "" without
     * hashing, and any failure also returns "".
     */
    public static String md5(final String s)
    {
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
                // Masking with 0xFF turns a negative byte such as -1 into 255, so the hex text is
                // ff rather than ffffffff.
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

    /**
     * The high half of the UUID hashes "35" followed by the last digit of the lengths of seven
     * Build fields; a BOARD of 12 characters adds the digit 2. The low half hashes Build.SERIAL,
     * read by reflection. If SERIAL cannot be read, the literal text serial is hashed instead, so
     * such devices differ only in the high half.
     */
    public static String getUniquePsuedoID()
    {
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10;

        String serial = null;
        try
        {
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        catch (Exception e)
        {
            serial = "serial";
        }

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Logs the current stack at debug level, one frame per line as class, file:line and method,
     * starting with this method's own frame.
     */
    public static void printCallStatck(String TAG)
    {
        StackTraceElement[] e = (new Throwable()).getStackTrace();
        String str = "";
        if (e != null)
        {
            for (int i=0; i<e.length; ++i)
            {
                str += e[i].getClassName() + " ";
                str += e[i].getFileName() + ":";
                str += e[i].getLineNumber() + " ";
                str += e[i].getMethodName();
                str += "\n";
            }
        }
        Log.d(TAG, str);
    }

    /**
     * Reads a drawable id from R.drawable by field name through reflection. An unknown name prints
     * the exception and returns R.animator.rotate_card2 instead.
     */
    public static int getImageResourceId(String resourceName)
    {
        R.drawable res = new R.drawable();
        int resourceId = R.animator.rotate_card2;
        try
        {
            java.lang.reflect.Field field = R.drawable.class.getField(resourceName);
            resourceId = field.getInt(res);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return resourceId;
    }

    /**
     * Moves a TextView down by fixY pixels by adding to its top margin. With rel true, the current
     * params must be LinearLayout.LayoutParams and are changed in place. Otherwise the
     * ViewGroup.LayoutParams constructor copies only width and height, so the new top margin is
     * just fixY.
     */
    public static void FixText(TextView view, int fixY, boolean rel)
    {
        if (rel)
        {
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            Log.d("", String.valueOf(textLayoutParams.topMargin+fixY));
            textLayoutParams.setMargins(textLayoutParams.leftMargin,
                    textLayoutParams.topMargin+fixY,
                    textLayoutParams.rightMargin,
                    textLayoutParams.bottomMargin);
            view.setLayoutParams(textLayoutParams);
        }
        else
        {
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
            Log.d("", String.valueOf(textLayoutParams.topMargin));
            Log.d("", String.valueOf(textLayoutParams.topMargin+fixY));
            textLayoutParams.setMargins(textLayoutParams.leftMargin,
                    textLayoutParams.topMargin+fixY,
                    textLayoutParams.rightMargin,
                    textLayoutParams.bottomMargin);
            view.setLayoutParams(textLayoutParams);
        }
    }

    /**
     * Replaces all four margins, in pixels, and requests a new layout; views whose params have no
     * margins are left unchanged.
     */
    public static void setMargins (View v, int l, int t, int r, int b)
    {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
