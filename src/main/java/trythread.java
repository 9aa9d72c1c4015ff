import java.util.Stack;

//class trythread implements the Runnable Interface, each thread starts a child thread for the next name on the stack
public class trythread implements Runnable {
	String m_name=null;
	trythread m_childthread=null;
	boolean running = false;
	public trythread(String threadname,Stack<String> childnames) {
		m_name = threadname;
		
		if (! childnames.empty() ) {
			// Each child pops the top name, so the chain is albert, gary, jason, amy and the stack
			// ends empty.
			m_childthread = new trythread(childnames.pop(),childnames);
		}
		else {
			m_childthread = null;
		}
	}
	boolean ended=false;
	Integer dieCountDown = -1;
	
	/**
	 * this call does not mean the thread will die right away, the count is used to calculate the deadline, infinite if not called
	 * @param number of loop iterations from now
	 */
	public void setDieFromNow(int number ) {
		synchronized (this) {
			dieCountDown = number;
		}
	}
	/**
	 * this call will let the thread finish itself
	 */
	public void end() {
		ended=true;
	}
	
	public void run() {
		try {
			while(true)
			{
				running=true;
				if (m_childthread!=null && !m_childthread.running) {
					new Thread(m_childthread).start();
				}
				if (ended) 
				{ 
					System.out.println("end "+m_name);
					return; 
				}
				System.out.println("Hello from " + m_name );
				
				synchronized (this) {
					// Decrement precedes the test: setDieFromNow(10) returns on the tenth pass,
					// while the default -1 only grows more negative and never reaches zero.
					if ((--dieCountDown)==0) 
					{
						System.out.println("deadtime is reached");
						return;
					}
					else if (dieCountDown>0) {
						System.out.println("die from now:"+dieCountDown);						
					}
				}

				Thread.sleep(500);
				// After one sleep the child is told to end, so it stops at its next check.
				if (m_childthread!=null) {
					m_childthread.end() ;
				}
			}
		}

		catch (InterruptedException e) {
		}
	}

	public static void main(String[] args)  {
		Stack<String> childs = new Stack<String>();
		childs.push("amy");
		childs.push("jason");
		childs.push("gary");
	      trythread ltrythread= new trythread("albert",childs);
	      new Thread(ltrythread).start();
	      for (int i=0;i<5;i++) {
	    	  try {
				System.out.println("main thread");
				Thread.sleep(1500);
	    	  }
			catch (InterruptedException e) {
	    	  
		}
	    	  
	      }
	      System.out.println("main thread end");
	      // Main does not wait; albert loops until this countdown expires.
	      ltrythread.setDieFromNow(10);
	}

}
