/*
 * Wraps one page of a paged JSON response: a total count, a next-page flag, the last ID and a
 * typed item list. parse asks parameterized for the type PageResult<clazz>, so Gson deserializes
 * the list elements as clazz rather than as generic maps.
 */
package app.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 通用Result结构，分页数据
 */
public class PageResult<M> {

    // 数据总量
    @SerializedName("total")
    public int total;
    // 是否还有更多
    @SerializedName("hasnext")
    public int hasNext;
    // 最后一个ID
    @SerializedName("lastid")
    public String lastId;
    @SerializedName("list")
    public List<M> list;

    /**
     * For example, parse(json, Foo.class) gives Gson the type PageResult<Foo>, so each list
     * element becomes a Foo; the return type is the raw PageResult.
     */
    public static PageResult parse(String jsonString, Class clazz) {
        Type typeOfT = parameterized(PageResult.class, clazz);
        return new Gson().fromJson(jsonString, typeOfT);
    }


    public int getTotal() {
        return total;
    }

    public int getHasNext() {
        return hasNext;
    }


    public List<M> getList() {
        return list;
    }


    public String getLastId() {
        return lastId;
    }

    /**
     * Gives a minimal ParameterizedType with a null owner, which is enough for Gson to resolve the
     * type arguments of a top-level class.
     */
    public static ParameterizedType parameterized(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

}
