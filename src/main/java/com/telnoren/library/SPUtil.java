/*
 * Wraps one SharedPreferences file as a process-wide singleton with typed put and get calls.
 * newInstance builds the instance on first use, using double-checked locking on a volatile field.
 * The file name passed at that point is fixed for the process, and later calls return the same
 * object and ignore their name argument. Each put, remove or clear goes through one shared Editor
 * and is applied at once, so later gets see the new values.
 */
package com.telnoren.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

//SharedPreferences工具类
public class SPUtil {

    //SharedPreferences存储的文件名称
    public static String SHARE_PREFERENCES_FILE_NAME = "com.zbjsaas.zbj.SharedPreferences";

    //操作SharedPreferences的类
    private SharedPreferences sp;

    //内容编辑器接口
    private SharedPreferences.Editor editor;

    //私有化构造函数
    private SPUtil(Context context, String name){
        // MODE_PRIVATE keeps the file private to this app. The Editor is created once and reused
        // by every write method; the apply here has no pending edits.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();

        //提交当前SharedPreferences中的数据
        editor.apply();
    }

    /**
     * 单例模式
     * 构造SPUtil工具类的方法
     * 两次判断对象是否为null来减少阻塞时间，在同步块中再次判断是为了防止多次重复创建
     * @param context
     * @return
     */
    private static volatile SPUtil spUtils = null;
    public static SPUtil newInstance(Context context){
        // Reads the public file-name field as it is at this call; changing that field once an
        // instance exists has no effect.
        return newInstance(context,SHARE_PREFERENCES_FILE_NAME);
    }
    public static SPUtil newInstance(Context context,String name){
        if (spUtils == null) {
            synchronized (SPUtil.class) {
                if (spUtils == null) {
                    spUtils = new SPUtil(context,name);
                }
            }
        }
        return spUtils;
    }

    /**
     * 以下函数分别是对不同类型数据的写入
     * 在此处，在我们每次写入数据后，立即调用一下apply()方法，将数据提交了
     * 另一方面，像getString()，getInt()等这些方法，在sp中获取数据时，最后可以携带一个默认值的参数
     * 这样在调用getString()等方法时，如果没有获取到数据，就会把这个默认值作为结果返回
     */
    // String存储操作
    public void putString(String key, String value){
        editor.putString(key, value).apply();
    }

    public String getString(String key){
        // A missing key returns null here.
        return getString(key, null);
    }

    public String getString(String key, String defValue){
        return sp.getString(key, defValue);
    }

    // Int存储操作
    public void putInt(String key, int value){
        editor.putInt(key, value).apply();
    }

    public int getInt(String key){
        // A stored -1 and a missing key both read as -1; use contains to tell them apart.
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue){
        return sp.getInt(key, defValue);
    }


    // Long存储操作
    public void putLong(String key, long value){
        editor.putLong(key, value).apply();
    }

    public long getLong(String key){
        // As with getInt, -1 doubles as the missing-key value.
        return getLong(key, -1L);
    }

    public long getLong(String key, long defValue){
        return sp.getLong(key, defValue);
    }


    // Float存储操作
    public void putFloat(String key, float value){
        editor.putFloat(key, value).apply();
    }

    public float getFloat(String key){
        // As with getInt, -1 doubles as the missing-key value.
        return getFloat(key, -1f);
    }

    public float getFloat(String key, float defValue){
        return sp.getFloat(key, defValue);
    }


    // Boolean存储操作
    public void putBoolean(String key, boolean value){
        editor.putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key){
        // A missing key reads as false, the same as a stored false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue){
        return sp.getBoolean(key, defValue);
    }


    // 将所有的存储的数据以Map形式返回
    public Map<String, ?> getAll(){
        return sp.getAll();
    }


    // 根据Key值，删除对应的数据
    public void remove(String key){
        editor.remove(key).apply();
    }


    // 查看SharedPreferences中是否存在相应的key值
    public boolean contains(String key){
        return sp.contains(key);
    }


    // 清除所有数据
    public void clear(){
        // Removes every key in the file, not only the keys written through one caller.
        editor.clear().apply();
    }

    // set集合存储操作
    // 存储一个Set集合
    public void putSetString(String key, Set<String> values){
        editor.putStringSet(key, values).apply();
    }

    // 获取存储的Set集合对象
    public Set<String> getSetString(String key, Set<String> defValue){
        return sp.getStringSet(key, defValue);
    }

}
