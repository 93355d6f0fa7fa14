/*
 * Hands out one lazily created TaskExecutor that runs Runnables on a fixed pool of three threads.
 * Each submitted task is wrapped in a FutureTask and recorded by its Runnable until it finishes,
 * so cancel and cancelAll can find and stop it.
 */
package com.bramenex.newmobiletool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/***
 * 任务执行程序, 单例基于java.util.concurrent库
 * 
 *
 */
public class TaskExecutors {
	private static TaskExecutor executor;
	private static Object obj = new Object();
	
	public static TaskExecutor getInstance(){
		// Creation and reading share the obj lock, so two threads calling at once still get the
		// same instance.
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
		/** 已交给线程池、还没结束的任务 */
		private final Map<Runnable, Future<?>> running = new ConcurrentHashMap<Runnable, Future<?>>();

		public TaskExecutor(int int1,int int2,long long1){
		}
		
		public void clear(){}
		
		public void schedule(Runnable run){
			
		}
		/***
		 * 支持并发执行，不阻塞
		 */
		public void execute(final Runnable run){
			if(run == null){
				return;
			}
			synchronized(this){
				if(pool == null){
					pool = Executors.newFixedThreadPool(3);
				}
			}
			// 记下任务, 以便 cancel/remove; 运行完就去掉
			FutureTask<Void> task = new FutureTask<Void>(run, null){
				@Override
				protected void done(){
					// Two-argument remove drops the entry only while it still maps to this task,
					// so an older run finishing late cannot evict a newer submission of the same
					// Runnable.
					running.remove(run, this);
				}
			};
			// Recorded before handing to the pool, so a task that finishes at once still finds its
			// own entry to remove in done().
			running.put(run, task);
			pool.execute(task);
		}

		/***
		 * 取消任务: 还没开始的不再运行, 正在运行的被中断
		 */
		public void cancel(Runnable run){
			if(run == null){
				return;
			}
			Future<?> task = running.remove(run);
			if(task != null){
				task.cancel(true);
			}
		}

		/***
		 * 取消所有任务
		 */
		public void cancelAll(){
			// ConcurrentHashMap key views tolerate removal during iteration, so cancel removing
			// entries here does not throw.
			for(Runnable run : running.keySet()){
				cancel(run);
			}
		}
	}
}
