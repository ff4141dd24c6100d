/*
 * Runs simple HTTP GET and POST requests on background threads, through a lazily created singleton
 * that owns two single-thread executors. The variants with a callback queue on mainExecutor and
 * hand the response text to CallBack.callBack on that worker thread. The variants without one
 * queue on otherExecutor and only log the result. Because each executor runs one task at a time,
 * requests on the same queue finish in submission order, and the GET with a callback can keep its
 * body in a shared field. Response lines are joined with no separator. A failed GET yields the
 * exception text, while a failed POST yields whatever was read before the failure.
 */
package com.ixnevio.gamecenter.net;

import com.ixnevio.gamecenter.utl.YLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpConnect {
    /**
     * Created on the first getIntence call, together with both executors.
     */
    private static HttpConnect httpConnect;

    /**
     * Holds the body of the GET with a callback being read, and is reset to empty when done. The
     * GET without a callback reads into its own local of the same name.
     */
    private String content = "";

    /**
     * Milliseconds, as URLConnection expects. Only the GET methods apply this and TIMEOUT_READ;
     * the POST methods keep the connection defaults.
     */
    private int TIMEOUT_CONNECT = 10000;
    private static final int TIMEOUT_READ = 10000;
    /**
     * post异步task
     */
    private Executor mainExecutor;
    /**
     * 请求地址异步task
     */
    private Executor otherExecutor;
    /**
     * get、post返回结果成功
     */
    public static final String RESULT_SUCCESS = "1";

    /**
     * 私有化构造函数，禁止外部new。
     */
    private HttpConnect() {
        // Each executor has one worker thread, so tasks on the same executor never overlap, while
        // a task on mainExecutor can run alongside one on otherExecutor.
        mainExecutor = Executors.newSingleThreadExecutor();
        otherExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 连接对象
     *
     * @return
     */
    public static HttpConnect getIntence() {
        // The first call creates the instance and its two threads; every later call returns that
        // same object.
        if (httpConnect == null) {
            httpConnect = new HttpConnect();
        }
        return httpConnect;
    }

    /**
     * get请求
     *
     * @param url      url地址
     * @param callback 异步回调
     */
    public void get(final String url, final CallBack callback) {
        // Shares mainExecutor with the callback POST, so a slow POST delays this GET and the
        // reverse.
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url2 = new URL(url);

                    URLConnection connection = url2.openConnection();
                    connection.setConnectTimeout(TIMEOUT_CONNECT);
                    connection.setReadTimeout(TIMEOUT_READ);
                    connection.setRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

                    DataInputStream in = new DataInputStream(connection.getInputStream());

                    // The body is decoded as UTF-8 here, while the POST methods use the platform
                    // default charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                    String temp;
                    // readLine drops line terminators, so a body of "a\nb" reaches the callback as
                    // "ab".
                    while ((temp = reader.readLine()) != null) {
                        // Appends to the instance field instead of a local; this holds together
                        // only because mainExecutor runs one GET at a time and the field is
                        // cleared after each callback.
                        content += temp;
                    }
                    reader.close();

                } catch (MalformedURLException e) {
                    // The exception text replaces anything already read. If two lines arrive
                    // before a read timeout, the callback gets only the exception's toString, not
                    // the partial body.
                    content = e.toString();
                } catch (IOException e) {
                    content = e.toString();
                }


                // The callback runs on the executor thread, not the caller's. content is cleared
                // afterwards so the next GET starts empty.
                callback.callBack(content);
                content = "";
            }
        });

    }

    /**
     * post请求
     *
     * @param url      url地址
     * @param param    传递参数
     * @param callback 异步回调
     */
    public void post(final String url, final String param, final CallBack callback) {
        // POST with a callback; the request body is param written as is, and the response text
        // goes to the callback on the mainExecutor thread.
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {

                PrintWriter out = null;
                BufferedReader in = null;
                String result = "";
                try {

                    URL realUrl = new URL(url);
                    // 打开和URL之间的连接
                    URLConnection conn = realUrl.openConnection();
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    // On an HTTP connection, setDoOutput(true) switches the request method from
                    // GET to POST, which is what makes this a POST.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // 获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数
                    out.print(param);
                    // flush输出流的缓冲
                    out.flush();
                    // 定义BufferedReader输入流来读取URL的响应
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                } catch (Exception e) {
                    // The error is only logged; result keeps the lines read before the failure,
                    // often "", and the callback below still runs with it.
                    YLog.getInstance().ykLog("ixnevio", "发送 POST 请求出现异常！" + e);
                    e.printStackTrace();
                }
                //使用finally块来关闭输出流、输入流
                finally {
                    // Both streams are closed whether the request succeeded or not; an IOException
                    // from closing is printed and does not stop the callback.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs after the streams are closed, on the executor thread, with the joined
                // response lines or the partial text described above.
                callback.callBack(result);

            }
        });

    }

    /**
     * get请求,没有回到函数的请求方式
     *
     * @param url url地址
     */
    public void get(final String url) {
        // Runs on otherExecutor, so it never waits behind the callback requests. It reads into a
        // local content, leaving the shared field alone, and the body is only logged.
        otherExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String content = "";
                try {
                    URL url2 = new URL(url);

                    URLConnection connection = url2.openConnection();
                    connection.setConnectTimeout(TIMEOUT_CONNECT);
                    connection.setReadTimeout(TIMEOUT_READ);
                    connection.setRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

                    DataInputStream in = new DataInputStream(connection.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                    String temp;
                    while ((temp = reader.readLine()) != null) {
                        content += temp;
                    }
                    reader.close();

                } catch (MalformedURLException e) {
                    content = e.toString();
                } catch (final IOException e) {
                    content = e.toString();
                }

                // The only use of the result: the body, or the exception text, goes to the log.
                YLog.getInstance().ykLog("result:" + content);
            }
        });

    }

    /**
     * post请求
     *
     * @param url   url地址
     * @param param 传递参数
     */
    public void post(final String url, final String param) {

        // POST without a callback, also on otherExecutor; it sends the same headers and body as
        // the callback version.
        otherExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                PrintWriter out = null;
                BufferedReader in = null;
                try {
                    URL realUrl = new URL(url);
                    // 打开和URL之间的连接
                    URLConnection conn = realUrl.openConnection();
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // 获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数
                    out.print(param);
                    // flush输出流的缓冲
                    out.flush();
                    // 定义BufferedReader输入流来读取URL的响应
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                } catch (Exception e) {
                    // As in the callback POST, result keeps what was read before the failure.
                    YLog.getInstance().ykLog("ixnevio", "发送 POST 请求出现异常！" + e);
                    e.printStackTrace();
                }
                //使用finally块来关闭输出流、输入流
                finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // The response, or partial text after an error, is only logged.
                YLog.getInstance().ykLog("result:" + result);
            }
        });


    }

    /**
     * Static and synchronous, unlike the other requests: it runs on the caller's thread and blocks
     * until the POST to errorLogUrl finishes or fails.
     */
    private static void sendErrorLogPost(final String errorLogUrl, String url, int errorCode, String urlRet) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        // Codes below 300 become type "1", all others "2"; for example, 200 gives "1" and 404
        // gives "2".
        final String errorType = errorCode < 300 ? "1" : "2";
        // Values are joined as given, with no encoding. A url of "a?b=1&c=2" therefore adds "c=2"
        // to the form as a field of its own.
        String postParam = "url=" + url +
                "&error_type=" + errorType +
                "&error_code=" + errorCode +
                "&url_ret=" + urlRet;
        YLog.getInstance().ykLog("url:" + errorLogUrl);
        YLog.getInstance().ykLog("post param:" + postParam);
        try {
            URL realUrl = new URL(errorLogUrl);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(postParam);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            YLog.getInstance().ykLog("发送 POST 请求出现异常！" + e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The server's reply is only logged; the method returns nothing to its caller.
        YLog.getInstance().ykLog("post推送结果：" + result);
    }
}
