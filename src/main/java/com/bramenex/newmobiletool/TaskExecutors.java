package com.bramenex.newmobiletool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 任务执行程序, 单例基于java.util.concurrent库
 * 
 *
 */
public class TaskExecutors {
	private static TaskExecutor executor;
	private static Object obj = new Object();
	
	public static TaskExecutor getInstance(){
		synchronized(obj){
			if(executor == null){
				executor = new TaskExecutor(5,10,5000);
			}
			return executor;
		}
	}
	
	/***
	 * 任务执行类
	 *
	 */
	public static class TaskExecutor{
		private ExecutorService pool;

		public TaskExecutor(int int1,int int2,long long1){
		}
		
		public void clear(){}
		
		public void schedule(Runnable run){
			
		}
		/***
		 * 支持并发执行，不阻塞
		 */
		public void execute(Runnable run){
			if(run == null){
				return;
			}
			if(pool == null){
				pool = Executors.newFixedThreadPool(3);
			}
			pool.execute(run);
		}
	}
}
