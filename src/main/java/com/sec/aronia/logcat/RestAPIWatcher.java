/*
 * Collects REST API calls from the log entries fed to add. start launches a worker that takes
 * LogLines from queue, turns those carrying the REST API tag into RestAPI records, stores them in
 * list and hands each to OutlineManager on the UI thread. LogLine.CLEAR empties list and refreshes
 * the outline, and LogLine.POISON ends the worker.
 */
package com.sec.aronia.logcat;

import com.sec.aronia.Constant;
import com.sec.aronia.controller.OutlineManager;
import com.sec.aronia.model.LogLine;
import com.sec.aronia.model.RestAPI;
import com.sec.aronia.parts.LogViewerPart;

import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.swt.widgets.Display;

/**
 * Rest API Logcat View 에서 Call 되는 Watcher. Logcat 파일에서 Rest API 만 따로 파싱하여 list 로 들고
 * 있음. start() 시 OutlineManager 에 Watcher 객체를 등록하면 Watcher 가 발생시키는 event 는 OutlineManager 에서
 * 취합하여 Tree 로 변환.
 *
 */
public class RestAPIWatcher {
  /**
   * Copy-on-write, so the UI can iterate it through getRestAPIList while the worker adds to it.
   */
  private CopyOnWriteArrayList<RestAPI> list = new CopyOnWriteArrayList<>();
  private LinkedBlockingQueue<LogLine> queue = new LinkedBlockingQueue<>();
  private LogViewerPart logViewerPart;

  /**
   * Static counter used only to give each worker thread a distinct name.
   */
  private static int threadCount = 0;

  public RestAPIWatcher(LogViewerPart logViewerPart) {
    this.logViewerPart = logViewerPart;
  }

  public void start() {
    createThread();
    OutlineManager.getInstance().setWatcher(this);
  }

  public void add(LogLine log) {
    queue.offer(log);
  }

  public void focusWatcher() {
    OutlineManager.getInstance().focusWatcher(this);
  }

  private void createThread() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          while (true) {
            LogLine log = queue.take();
            // Identity checks against the shared sentinel objects that LogcatWatcher dispatches.
            if (log == LogLine.POISON) {
              break;
            } else if (log == LogLine.CLEAR) {
              System.out.println("RestAPIWatcher CLEAR");
              list.clear();
              // syncExec holds the worker until the refresh is done, so later entries are handled
              // after the clear.
              Display.getDefault()
                  .syncExec(() -> OutlineManager.getInstance().refresh(RestAPIWatcher.this));
              continue;
            }
            RestAPI restAPI = parse(log);
            if (restAPI == null) {
              continue;
            }
            list.add(restAPI);
            // asyncExec lets the worker go on without waiting for the UI.
            Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                OutlineManager.getInstance().add(RestAPIWatcher.this, restAPI);
              }
            });
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }, "RestAPIWatcher" + threadCount++).start();
  }

  /**
   * Fields are split on '|'. A Request skips the field after its type; a Response, or any other
   * first token, goes straight to the transaction id, then the URL, and all remaining fields form
   * the body. Returns null for other tags, an empty message, or fewer fields than id and URL.
   */
  private RestAPI parse(LogLine log) {
    RestAPI api = new RestAPI();

    if (Constant.TAG_RESTAPI.equals(log.getTag())) {
      String message = log.getMessage();
      if (message == null || message.length() <= 0) {
        return null;
      }
      StringTokenizer stk = new StringTokenizer(message, "|", false);
      if (stk.hasMoreElements()) {
        String type = stk.nextToken();

        if ("Request".equals(type)) {
          api.setType(0);
          if (stk.hasMoreElements()) {
            stk.nextToken();// (e8e3deac-f8e5-47eb-b879-e4ccf875ccba) - 무시 필요한 field
            // <type>|(Request/Response)|({index})|({TransactionId})|({Uri}){retryInfo}|({Body})
          }
        } else if ("Response".equals(type)) {
          api.setType(1);
        }

        if (stk.hasMoreElements()) {
          api.setTransactionId(stk.nextToken());
          if (stk.hasMoreElements()) {
            api.setUrl(stk.nextToken());
            StringBuilder bodyBuilder = new StringBuilder();
            // StringTokenizer skips empty fields, so a body part "a||b" is rejoined as "a|b".
            while (stk.hasMoreElements()) {
              bodyBuilder.append(stk.nextToken());
              if (stk.hasMoreElements()) {
                bodyBuilder.append("|");
              }
            }
            api.setBody(bodyBuilder.toString());
            api.setIndex(log.getIndex());
            api.setLine(log.getLine());

            if (api.getUrl().length() > 8) {
              String name = api.getUrl().substring(8);// https://url/v1/ -> url/v1/
              name = name.substring(name.indexOf("/") + 1);
              // Longer names keep their first 50 characters plus "...".
              if (name.length() > 50) {
                name = name.substring(0, 50) + "...";
              }
              api.setName(name);
            }
            return api;
          }

        }
      }
    }


    return null;
  }

  public List<RestAPI> getRestAPIList() {
    return list;
  }

  public LogViewerPart getLogViewerPart() {
    return logViewerPart;
  }
}
