/*
 * Runs a TCP listener that copies whatever clients send to standard output. start binds the port
 * and hands the ServerSocket to a Service thread, which accepts connections and starts one
 * Processor thread per socket. Each Processor prints its bytes until the client closes, and main
 * keeps a timestamped status line refreshed every second.
 */
package com.sx.support.logx;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;

public class logxServer {
	private int port;
    
	public logxServer()
	{
		// Nothing in the class changes this, so every instance listens on 6698.
		port = 6698;
	}
    
    /**
     * Returns 0 once the accept thread is running, or -1 if the port cannot be bound; it does not
     * block.
     */
    public int start()
    {
		ServerSocket serverSock;
		try {
            serverSock = new ServerSocket(port); 
        }
        catch(IOException e)
        {
			System.out.println(e);
			return -1;
        }
        
        Service service = new Service(serverSock);
        service.start();
        
        return 0;
    }
    
    class Service extends Thread {
        private ServerSocket serverSock;
        private Socket sock;
        private Processor p;
        
        Service(ServerSocket s)
        {
			serverSock = s;
        }
        
        public void run()
        {
			try {
        		while(true) {
        			// Blocks until a client connects. sock and p are overwritten on each pass
        			// while each Processor keeps its own socket, and an IOException from accept
        			// ends the loop and the thread.
        			sock=serverSock.accept();
        			p=new Processor(sock);
        			p.start();
        		}
			}
			catch(IOException e)
			{
				System.out.println(e);
			}
        }
    }

    class Processor extends Thread {
        Socket sock;
        InputStream in;
        byte[] buf = new byte[4096];
        int count;
        String msg;
        
        Processor(Socket s) 
        {
            sock=s;
        }
        
        public void run() 
        {
        	try {
        		while(true)
        		{
	                in=sock.getInputStream();
	                count=in.read(buf);
	                // -1 means the client closed its side; returning still runs the finally block,
	                // which closes the socket.
	                if(count == -1)
	                    return;
	                // Decodes with the platform default charset and prints without adding a
	                // newline, so only the sender's own line breaks appear.
	                msg=new String(buf,0,count);
	                System.out.print(msg);
        		}
            }
        	catch(IOException e) 
            {
                System.out.println(e);
            }
        	finally
        	{
        		try {
        			sock.close();
        		}
        		catch(IOException e) { }
        	}
        }
    }
    
	/**
	 * args are not read: the server always starts on port 6698 and runs until the process is
	 * killed; if the port cannot be bound, it exits with status 1.
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println("");
		System.out.println("");
		System.out.println("Usage: logserver -start|-stop [port]");
		System.out.println("where: -start : start log server");
		System.out.println("       -stop  : stop  log server");
		System.out.println("       port   : control port of server[default: 6698]" );
		System.out.println("" );
		System.out.println("(C)Copyright Exemplar Software Ltd. 2002-2003 All right reserved");
		System.out.println("");
		System.out.println("\n");
		
		logxServer server = new logxServer();
		if(server.start() != 0)
			System.exit(1);
		
		while(true)
		{
			Thread.sleep(1000);
			DateFormat df= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
			// The leading carriage return moves the cursor back, so each tick overwrites the same
			// console line.
			System.out.print("\r"+df.format(new Date())+" log server is running, waiting for log...");
		}
	}
}
