/*
 * Submits real-name verification and checks whether the signed-in account is already verified.
 * submitRealName stores its inputs and queues message 16; queryRealNameStatus queues message 17
 * after 300 ms. Both run in handleBackgroundMessage and report to the RealNameView through
 * runOnUiThread.
 */
package app.presenter;

import android.os.Message;

import app.api.request.RealNameQueryRequest;
import app.api.request.RealNameRequest;
import app.user.UserSession;

import com.brivivia.framework.base.BaseWorkerPresenter;

public class RealNamePresenter extends BaseWorkerPresenter<RealNamePresenter.RealNameView>{

    public RealNamePresenter(RealNameView view) {
        super(view);
    }

    public void submitRealName(String username,String token,String name,String idcard){
        this.userName = username;
        this.token = token;
        this.realName = name;
        this.idCardNumber = idcard;
        sendEmptyBackgroundMessage(16);
    }

    public void queryRealNameStatus(){
        sendEmptyBackgroundMessageDelayed(17,300L);
    }

    /**
     * Inputs for message 16; the status query (17) ignores them and uses the session's name and
     * token.
     */
    public String userName;
    public String token;
    public String realName;
    public String idCardNumber;

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
      switch (msg.what) {
          case 16:
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      mView.showLoading();
                  }
              });
              final RealNameRequest task = new RealNameRequest().submitRealName(
                      userName,token,realName,idCardNumber
              );
              // On success the current session user is marked verified (flag 1) with the submitted
              // name and number, not with values returned by the server.
              if (task.isSuccess()){
                  UserSession.getCurrentUser().setIsIdentityReg(1);
                  UserSession.getCurrentUser().setCardName(realName);
                  UserSession.getCurrentUser().setCardNumber(idCardNumber);
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          mView.onRealNameResult(task.getState(),task.getTips(),task.getMessage());
                      }
                  });

              } else {
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          mView.onRealNameFailed(task.getMessage());
                      }
                  });

              }
              break;

          case 17:
              // These locals shadow the fields of the same names, so the query uses the session
              // credentials.
              String username = UserSession.getUserName();
              String token = UserSession.getUserToken();

              final RealNameQueryRequest queryTask = new RealNameQueryRequest()
                      .queryRealName(username,token);
              if (queryTask.isSuccess()){
                  // Only state 1 is reported; any other state, or a failed query, leaves the view
                  // without a callback.
                  if (queryTask.getState()==1){
                      runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              mView.onRealNameStatus(queryTask.getName(),queryTask.getIdcard());
                          }
                      });
                  }
              }
              break;

          default:
              break;
      }
    }

    public interface RealNameView {

        void showLoading();

        void onRealNameFailed(String message);

        void onRealNameResult( int state, String tip,String message);

        void onRealNameStatus (String name,String idcard);
    }
}
