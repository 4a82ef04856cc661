/*
 * Fetches the device's OAID, VAID and AAID from the identifier SDK. init stores the callback,
 * starts a 2-second timeout and registers this object as the SDK's listener. Either OnSupport or
 * the timeout calls finish, which sets finished, wakes threads waiting on this object and posts
 * the callback once to the main thread. The getters return "" for any id that was not obtained.
 */
package app.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * 获取设备的OAID，VAID，AAID工具类
 */
public class OaidHelper implements IIdentifierListener
{
    public static OaidHelper instance;
    public String oaid;
    public String vaid;
    public String aaid;
    public boolean finished;
    public IdCallback callback;

    public interface IdCallback
    {
        void onComplete();
    }

    public static OaidHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (OaidHelper.class)
            {
                instance = new OaidHelper();
            }
        }
        return instance;
    }

    public void init(Context cxt, IdCallback callback)
    {
        this.callback = callback;
        // new Handler() uses the calling thread's looper, so init must run on a thread that has
        // one, such as the main thread. The timeout fires after 2000 ms even if the SDK has
        // already answered.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish(false);
            }
        }, 2000);
        try
        {
            JLibrary.InitEntry(cxt);
            MdidSdkHelper.InitSdk(cxt, true, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    public String getOaid()
    {
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    public String getVaid()
    {
        return TextUtils.isEmpty(vaid) ? "" : vaid;
    }

    public String getAaid()
    {
        return TextUtils.isEmpty(aaid) ? "" : aaid;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier)
    {
        // The ids are stored only when the supplier is non-null and ids are supported; otherwise
        // they stay unset and the getters return "". finish runs either way.
        if (idSupplier != null)
        {
            if (isSupport)
            {
                oaid = idSupplier.getOAID();
                vaid = idSupplier.getVAID();
                aaid = idSupplier.getAAID();
            }
        }
        finish(true);
    }

    public final void finish(boolean fromCallback)
    {
        // notifyAll wakes any thread waiting on this instance's monitor for finished to become
        // true.
        synchronized (this)
        {
            finished = true;
            notifyAll();
        }
        if (callback != null)
        {
            // The callback runs once on the main thread and is then cleared; a second finish posted
            // before that finds it cleared.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (callback != null)
                    {
                        callback.onComplete();
                        callback = null;
                    }
                }
            });
        }
    }

}
