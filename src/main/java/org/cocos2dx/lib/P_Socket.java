/*
 * Runs on its own thread: it opens a TCP connection to a host taken from the p_socket.host system
 * property, writes the request string once, then reads the UTF-8 reply until the stream ends. Call
 * start() so that run() executes off the caller's thread.
 */
package org.cocos2dx.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class P_Socket extends Thread{
	Socket socket;
	String request;
	OutputStream out;
	BufferedReader in;
 public P_Socket(String request){
	 this.request=request;
 }
 public void run() {
		try {
			socket=new Socket(System.getProperty("p_socket.host","192.168.1.88"),10000);
			out=socket.getOutputStream();
			out.write(request.getBytes());
			in=new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
			String msg="";
			char[] msgChar=new char[1024*4];
			int l=0;
			// 累积读取服务器返回内容直到流结束
			while ((l=in.read(msgChar))>0) {
				msg=msg+new String(msgChar,0,l);
				System.out.println("----"+msg);
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The socket stays null if connecting failed, so close is skipped, and any error
				// while closing is ignored.
				if (socket!=null) socket.close();
			} catch (IOException e) {
			}
		}
		
		
	}

}
