/*
 * Runs section-processing jobs in a background service. Local broadcasts request one section, all
 * sections of the current structure, or all sections of a secondary structure, and each request
 * becomes SectionJob entries in one of three priority queues: on-demand (type 1), update (type 2)
 * or pre-process (type 3). processNext polls one job, builds one page task per page through
 * HandlerFactory and submits them to TaskExecutor behind a completion barrier. The barrier's
 * callback sends notifications and then polls the same queue again, so the jobs of a queue run one
 * after another. jobType records the pipeline requested last, and connectivity events use it to
 * move that pipeline's queue into its paused twin when the connection drops and back again on
 * wifi.
 */
package com.belnodex.platform.cor.job;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.broadcast.ConnectivityListener;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.conf.CleanerIntentService;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.cor.CompletionCallback;
import com.belnodex.platform.cor.TaskExecutor;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.task.PageTask;
import com.belnodex.platform.cor.factory.HandlerFactory;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.history.HistoryManager;
import com.belnodex.platform.structure.StructureStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Service that queues sections and runs the COR page tasks of each section, one job at a time.
 * <p>
 * Jobs are received through local broadcasts and kept in priority queues.
 * When the connection is lost the current queue is stashed and processing is paused;
 * it resumes once a wifi connection is available again.
 */
public class JobService extends Service
{
    /**
     * Live queue for type 1 jobs. Only enqueueJob and enqueueAllLow add to it, and
     * onStructureFileAvailable clears it.
     */
    private Queue<SectionJob> highQueue;
    /**
     * Holds type 1 jobs stashed on connection loss until drainPausedQueue moves them back into
     * highQueue.
     */
    private Queue<SectionJob> pausedHighQueue;
    private Queue<SectionJob> updateQueue;
    private Queue<SectionJob> pausedUpdateQueue;
    private Queue<SectionJob> preProcessQueue;
    private Queue<SectionJob> pausedPreProcessQueue;
    /**
     * Job polled last by processNext. It keeps this value after its tasks finish, so stashQueue
     * checks TaskExecutor.isRunning() before treating it as unfinished.
     */
    private SectionJob currentJob;
    /**
     * Set only by pauseProcessing and cleared only by resumeProcessing. While it is true,
     * processNext returns without polling, so new jobs just accumulate.
     */
    private boolean paused;
    /**
     * Pipeline requested last: 1, 2 or 3, or 0 before any request. Connectivity handling and the
     * completion callback read it. The value 0 makes stashQueue and drainPausedQueue do nothing.
     */
    private int jobType;
    /**
     * Sorts ahead of every counter-based priority, because jobCounter starts at 0 and only grows.
     */
    private int highPriority = -1;
    /**
     * Post-incremented for each low job, so low jobs run in the order they were queued. For
     * example, values 0, 1 and 2 are polled in that order.
     */
    private int jobCounter = 0;
    /**
     * Source position passed back through sendUpdateSource after a successful pre-process job.
     */
    private int structurePosition;
    private PlatformBroadcaster notifier;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        this.notifier = new PlatformBroadcaster( this );
        // Every queue uses PriorityComparator, so poll returns the job with the lowest priority
        // number. The capacity of 10 is only a starting size, because PriorityBlockingQueue grows
        // as needed.
        this.highQueue = new PriorityBlockingQueue<SectionJob>(
                10, //initial capacity
                new PriorityComparator());

        this.pausedHighQueue = new PriorityBlockingQueue<SectionJob>(
                10, //initial capacity
                new PriorityComparator());

        this.updateQueue = new PriorityBlockingQueue<SectionJob>(
                10, //initial capacity
                new PriorityComparator());

        this.pausedUpdateQueue = new PriorityBlockingQueue<SectionJob>(
                10, //initial capacity
                new PriorityComparator());

        this.preProcessQueue = new PriorityBlockingQueue<SectionJob>(
                10, //initial capacity
                new PriorityComparator());

        this.pausedPreProcessQueue = new PriorityBlockingQueue<SectionJob>(
                10, //initial capacity
                new PriorityComparator());

        // All six actions go to the same receiver. JobActionReceiver tells them apart by action
        // name.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(jobReceiver,
                        new IntentFilter( "belnoDexPlatformJobServiceConnectorAddHighToQueueIntentAction" ) );

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(jobReceiver,
                        new IntentFilter( "belnoDexPlatformJobServiceConnectorAddLowToQueueIntentAction" ) );

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(jobReceiver,
                        new IntentFilter( "belnoDexPlatformJobServiceConnectorAddAllSectionsAsLowToQueueIntentAction" ) );

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(jobReceiver,
                        new IntentFilter( "belnoDexPlatformJobServiceConnectorAddAllSectionsForUpdateAsLowToQueueIntentAction" ) );

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(jobReceiver,
                        new IntentFilter( "belnoDexPlatformJobServiceConnectorNewStructureFileAvailable" ) );

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(jobReceiver,
                        new IntentFilter( "belnoDexPlatformJobServiceConnectorProbableUpdateAvailable" ) );

        // Registered with the context rather than LocalBroadcastManager, because the connectivity
        // change is a system broadcast. onDestroy unregisters each receiver the same way it was
        // registered.
        this.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Both receivers must be unregistered here, or they would keep references to this stopped
        // service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jobReceiver);
        this.unregisterReceiver( connectivityReceiver );

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // ignored, because all work arrives by broadcast.
        return START_STICKY;
    }

    /**
     * Maps each action to one abstract callback. Action names are compared ignoring case, and an
     * action with no match does nothing. Integer extras default to -1 when absent, and the
     * on-demand flag defaults to false.
     */
    public abstract static class JobActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("belnoDexPlatformJobServiceConnectorAddHighToQueueIntentAction".equalsIgnoreCase(intent.getAction()))
            {
                onAddHigh((SectionDto) intent.getSerializableExtra("belnoDexPlatformJobServiceConnectorSectionExtra"), intent.getBooleanExtra("belnoDexPlatformJobServiceConnectorSectionOnDemandExtra", false));
            }
            else if ("belnoDexPlatformJobServiceConnectorAddLowToQueueIntentAction".equalsIgnoreCase(intent.getAction()))
            {
                onAddLow((SectionDto) intent.getSerializableExtra("belnoDexPlatformJobServiceConnectorSectionExtra"), intent.getBooleanExtra("belnoDexPlatformJobServiceConnectorSectionOnDemandExtra", false));
            }
            else if ("belnoDexPlatformJobServiceConnectorAddAllSectionsAsLowToQueueIntentAction".equalsIgnoreCase(intent.getAction()))
            {
                // A position of -1, the default, matches no index in enqueueAllLow, so every
                // section then gets a counter priority.
                onAddAllSectionsAsLow(intent.getIntExtra("belnoDexPlatformJobServiceConnectorPositionExtra", -1));
            }
            else if ("belnoDexPlatformJobServiceConnectorAddAllSectionsForUpdateAsLowToQueueIntentAction".equalsIgnoreCase(intent.getAction()))
            {
                onAddAllForUpdate();
            }
            else if ("belnoDexPlatformJobServiceConnectorNewStructureFileAvailable".equalsIgnoreCase(intent.getAction()))
            {
                onStructureFileAvailable();
            }
            else if ("belnoDexPlatformJobServiceConnectorProbableUpdateAvailable".equalsIgnoreCase(intent.getAction()))
            {
                onProbableUpdate(intent.getIntExtra("belnoDexPlatformJobServiceConnectorProbableUpdateSourceExtra", -1));
            }
        }

        public abstract void onAddHigh(SectionDto sectionDto, boolean onDemand);

        public abstract void onAddLow(SectionDto sectionDto, boolean onDemand);

        public abstract void onAddAllSectionsAsLow(int position);

        public abstract void onAddAllForUpdate();

        public abstract void onStructureFileAvailable();

        public abstract void onProbableUpdate(int position);
    }

    /**
     * Turns each broadcast into queue work. Every path except onStructureFileAvailable also sets
     * jobType, which decides which queue a later connection change stashes or resumes.
     */
    private JobActionReceiver jobReceiver = new JobActionReceiver()
    {
        public void onAddHigh(SectionDto sectionDto, boolean onDemand)
        {
            AppLog.logDebug( "TAG_COR_PROCESSING", "ADDED HIGH PRIORITY JOB TO QUEUE FOR SECTION " + sectionDto.getSectionId());
            // Marks the on-demand pipeline as current, so a connection loss now stashes highQueue.
            JobService.this.jobType = 1;

            // The shared priority of -1 puts this job ahead of all low jobs. Among several -1
            // jobs, PriorityBlockingQueue gives no fixed order.
            SectionJob job = new SectionJob  ( sectionDto, JobService.this.highPriority, onDemand );

            JobService.this.enqueueJob( job );
        }

        public void onAddLow(SectionDto sectionDto, boolean onDemand)
        {
            AppLog.logDebug( "TAG_COR_PROCESSING", "ADDED HIGH PRIORITY JOB TO QUEUE FOR SECTION " + sectionDto.getSectionId());
            JobService.this.jobType = 1;

            // A counter priority such as 7 places the job after every -1 job and after low jobs
            // queued earlier.
            SectionJob job = new SectionJob( sectionDto, JobService.this.jobCounter++, onDemand );

            JobService.this.enqueueJob( job );
        }

        public void onAddAllSectionsAsLow(int sectionPosition)
        {
            AppLog.logDebug("TAG_COR_PROCESSING", "ADDED ALL SECTIONS AS LOW TO QUEUE");
            JobService.this.jobType = 1;

            // Reads the current primary structure, not the secondary one used by the update paths.
            List<SectionDto> sections = DocumentStore.getInstance().getStructure().getSections();

            JobService.this.enqueueAllLow(sections, sectionPosition);
        }

        @Override
        public void onStructureFileAvailable()
        {
            AppLog.logDebug( "TAG_COR_PROCESSING", "RESET JOB SERVICE");

            // Only reset while a wifi connection is available
            if (!NetUtils.isWifiConnected(JobService.this.getApplicationContext()) )
            {
                return;
            }

            // Cancels running tasks without setting paused, then drops all type 1 jobs, live and
            // stashed. The update and pre-process queues are kept.
            JobService.this.cancelCor();
            JobService.this.highQueue.clear();
            JobService.this.pausedHighQueue.clear();
        }

        @Override
        public void onProbableUpdate(int source)
        {
            // The pre-process pipeline works on the secondary structure. With none loaded, the
            // broadcast is ignored and jobType stays unchanged.
            StructureDto sd = DocumentStore.getInstance().getSecondaryStructure();

            if( sd == null)
            {
                return;
            }

            //  Queue all sections on the pre-process update pipeline
            JobService.this.jobType = 3;
            // The completion callback later sends this value through sendUpdateSource when a
            // pre-process job succeeds.
            JobService.this.structurePosition = source;

            List<SectionDto> sectionsForUpdate = sd.getSections();
            JobService.this.enqueuePreProcess(sectionsForUpdate, source);
        }

        @Override
        public void onAddAllForUpdate()
        {
            StructureDto sd = DocumentStore.getInstance().getSecondaryStructure();

            // No secondary structure, nothing to process
            if( sd == null )
            {
                return;
            }

            //  Queue all sections on the update pipeline
            JobService.this.jobType = 2;

            List<SectionDto> sectionsForUpdate = sd.getSections();
            JobService.this.enqueueForUpdate(sectionsForUpdate);
        }
    };

    /**
     * Only wifi resumes paused work. A mobile connection is logged and leaves the queues paused.
     */
    private ConnectivityListener connectivityReceiver = new ConnectivityListener()
    {
        @Override
        public void onMobileConnected()
        {
            AppLog.logDebug( "TAG_COR_PROCESSING", "RUNNING 3G CONNECTION");
        }

        @Override
        public void onWifiConnected()
        {
            AppLog.logDebug( "TAG_COR_PROCESSING", "RUNNING WIFI CONNECTION");

            // With jobType 0, or any value outside 1 to 3, this returns null and nothing resumes.
            Queue queue = JobService.this.drainPausedQueue( JobService.this.jobType );

            if( queue != null )
            {
                JobService.this.resumeProcessing( queue, JobService.this.jobType );
            }
        }

        @Override
        public void onConnectionLost()
        {
            // Stashing runs before pauseProcessing, because stashQueue reads
            // TaskExecutor.isRunning() to decide whether the current job is still unfinished, and
            // pauseProcessing cancels those tasks.
            AppLog.logDebug( "TAG_COR_PROCESSING", "NO INTERNET CONNECTION");

            // Stash contents of the current queue into its paused counterpart
            JobService.this.stashQueue( JobService.this.jobType );

            // PAUSE CURRENT QUEUE
            JobService.this.pauseProcessing();
        }
    };

    /**
     * Adds straight to highQueue without the equality check of enqueueJob, then starts type 1
     * processing. For example, with sections A, B and C, a start index of 1 and jobCounter 5, the
     * priorities become A=5, B=-1 (on demand) and C=6, so the run order is B, A, C.
     */
    private void enqueueAllLow(List<SectionDto> sections, int startSectionIndex)
    {
        for( SectionDto dto : sections )
        {
            // indexOf gives the first index of an element equal to dto. If the list holds equal
            // elements, they all get that first index.
            int pos = sections.indexOf( dto );
            int priority = startSectionIndex == pos ? this.highPriority : this.jobCounter++;

            SectionJob job = new SectionJob( dto, priority, pos == startSectionIndex );

            this.highQueue.add( job );
        }

        // Starts the queue only when the executor is idle. Otherwise the jobs wait in highQueue.
        startQueue( this.highQueue, 1 );
    }

    private void enqueueForUpdate(List<SectionDto> sections)
    {
        for( SectionDto dto : sections )
        {
            // Jobs of the opening section type are flagged on demand. forceRun is false, unlike
            // the three-argument constructor, which sets it to true.
            SectionJob job = new SectionJob( dto, this.jobCounter++, dto.getSectionType() == ConfigTypes.StartMode.opening, false );

            this.updateQueue.add( job );
        }

        AppLog.logDebug( "TAG_COR_PROCESSING", "ADDED ALL SECTIONS FOR UPDATE AS LOW TO QUEUE");

        // If a different pipeline is running, startQueue returns. The update jobs then stay
        // queued, because a completion callback only polls the queue it was created for.
        startQueue( this.updateQueue, 2 );
    }

    private void enqueuePreProcess(List<SectionDto> sections, int position)
    {
        // Overwrites the position that onProbableUpdate has already stored, so both paths into
        // this method leave the same value.
        JobService.this.structurePosition = position;

        for( SectionDto dto : sections )
        {
            SectionJob job = new SectionJob( dto, this.jobCounter++, dto.getSectionType() == ConfigTypes.StartMode.opening, false );

            this.preProcessQueue.add( job );
        }

        AppLog.logDebug( "TAG_COR_PROCESSING", "ADDED ALL SECTIONS FOR PRE PROCESS UPDATE AS LOW TO QUEUE");

        startQueue( this.preProcessQueue, 3 );
    }

    /**
     * Indirection through which every continuation re-enters processNext, both from the completion
     * callback and from the paths with no tasks.
     */
    private void processQueue(Queue<SectionJob> queue, int type)
    {
        processNext( queue, type );
    }

    /**
     * Polls one job, turns its pages into tasks and either submits them or, when there are none,
     * moves on at once. The queue and type passed in here are the ones the completion callback
     * continues with.
     */
    private void processNext(final Queue<SectionJob> queue, final int type)
    {
        // An empty queue ends the chain here. For type 2 this means the structure-saving branch
        // below runs only for a section that yields no tasks.
        if( !this.hasItems( queue ) || this.isPaused() )
        {
            return;
        }

        // The job is removed here, before its tasks run; a job that is cancelled by
        // pauseProcessing is stashed by stashQueue as the current job.
        this.currentJob = queue.poll();
        // Raw PageTask values from HandlerFactory are added to this generic list. HandlerFactory
        // may return null for a page, and that page is skipped.
        List<PageTask<ChainMessage>> tasks = new ArrayList<PageTask<ChainMessage>>();

        SectionDto dto = this.currentJob.getSection();

        AppLog.logDebug("TAG_COR_PROCESSING", "COR PROCESSING FOR SECTION WITH ID " + dto.getSectionId());

        List<PageDto> pages = dto.getPages();

        for( PageDto page : pages )
        {
            // COR Update
            if( type == 3 )
            {
                // The pre-process pipeline builds tasks from the section and page only. The other
                // pipelines also pass the current history entry from HistoryManager.
                PageTask task = HandlerFactory.create( dto, page );

                if( task != null )
                {
                    tasks.add( task );
                }
            }
            else
            {
                PageTask task = HandlerFactory.create( dto, page, HistoryManager.getInstance().getCurrent() );

                if( task != null )
                {
                    tasks.add( task );
                }
            }
        }

        // Page tasks to be run might be empty
        // Only update if there are tasks
        if( !this.hasTasks( tasks ) )
        {
            // When paused, the job that was just polled is dropped, because it yielded no tasks
            // and there was nothing to stash.
            if( !this.isPaused() )
            {
                // Nothing to run, move to the next item
                switch (type)
                {
                    case 1:
                    {
                        // Completion is only broadcast for an on-demand job while the on-demand
                        // pipeline is still current. A fresh ProcessingContext carries the
                        // section, because no task produced one.
                        if( this.currentJob != null && this.currentJob.isOnDemand() && this.jobType == 1 )
                        {
                            ProcessingContext ctx = new ProcessingContext();
                            ctx.setSection( this.currentJob.getSection() );

                            this.notifier.sendSectionCompleted( ctx );

                            // Continues synchronously, so a run of sections without tasks is
                            // handled in one call chain before any task is submitted.
                            this.processQueue( this.highQueue, 1 );
                            break;
                        }

                        this.processQueue( this.highQueue, 1 );
                        break;
                    }
                    case 3:
                    {
                        // Skips a pre-process section with no tasks and takes the next one. No
                        // update source is sent for this section.
                        this.processQueue( this.preProcessQueue, 3 );
                        break;
                    }
                    case 2:
                    {
                        // Move the candidate structure to its store file
                        try
                        {
                            // For an update section with no tasks, the secondary structure is
                            // saved under the update file name and then cleared. The cleaner
                            // service is started even if getting the name or saving throws
                            // ApiException. processQueue is not called again on this path.
                            String filename = StructureStore.getStructureForUpdateFilename( this.getApplicationContext() );

                            if( filename != null )
                            {
                                StructureDto sd = DocumentStore.getInstance().getSecondaryStructure();

                                if( sd != null )
                                {
                                    // The secondary structure is cleared only after saveObject
                                    // returns. If saving throws, the structure stays set.
                                    StructureStore.saveObject( this.getApplicationContext(), filename, sd );

                                    // Now clear the candidate for future use
                                    DocumentStore.getInstance().setSecondaryStructure( null );
                                }
                            }
                        }
                        catch (ApiException ex)
                        {
                            AppLog.logException( "TAG_COR_PROCESSING", ex );
                        }

                        // Start the service that will clean up old files
                        startService( new Intent( this.getApplicationContext(), CleanerIntentService.class ) );

                        break;
                    }
                }
            }
            return;
        }

        // Set completion callback barrier
        TaskExecutor.getInstance().prepareBarrier(tasks.size(), new CompletionCallback()
        {
            // Runs once the barrier, sized to the task count, reports completion. It reads jobType
            // at that moment rather than the type parameter, and then always continues with the
            // queue captured when the barrier was prepared.
            @Override
            public void onComplete(ProcessingContext context)
            {
                // Notify completion of an on-demand section, or report the update source
                // after a successful pre-process, then continue with the next job.
                if( JobService.this.currentJob != null
                        && JobService.this.currentJob.isOnDemand()
                        && jobType == 1 )
                {
                    // Uses the context returned by the finished tasks and only adds the section to
                    // it.
                    context.setSection( JobService.this.currentJob.getSection() );
                    JobService.this.notifier.sendSectionCompleted(context);
                }
                else if( JobService.this.jobType == 3 )
                {
                    // An update source is only reported for a successful context, but processing
                    // continues either way.
                    if( context.isSuccess() )
                    {
                        JobService.this.notifier.sendUpdateSource( JobService.this.structurePosition );
                    }
                }

                JobService.this.processQueue( queue, type );
            }

        });

        // Submit
        if( type == 1 )
        {
            // The barrier is prepared before the first submit, so no task can finish before the
            // callback is in place. Each type uses a different TaskExecutor submit method.
            for( PageTask<ChainMessage> task : tasks )
            {
                TaskExecutor.getInstance().submit( task );
            }
        }
        else if( type == 2 )
        {
            for( PageTask<ChainMessage> task : tasks )
            {
                TaskExecutor.getInstance().submitSilently( task );
            }
        }
        else if( type == 3 )
        {
            for( PageTask<ChainMessage> task : tasks )
            {
                TaskExecutor.getInstance().submitInBackground( task );
            }
        }
        else
        {
            // Nothing to run, move to the next item
            if( hasPages( pages ))
            {
                // For any other type nothing is submitted. An on-demand completion is still
                // reported for the on-demand pipeline, and processing moves to the next job.
                if( this.currentJob != null && this.currentJob.isOnDemand() && this.jobType == 1 )
                {
                    ProcessingContext ctx = new ProcessingContext();
                    ctx.setSection( this.currentJob.getSection() );

                    this.notifier.sendSectionCompleted( ctx );
                }
            }
            else
            {
                AppLog.logDebug( "TAG_COR_PROCESSING", "SKIPPED COR PROCESSING FOR SECTION WITH ID " + dto.getSectionId());
            }
            this.processQueue( queue, type );
        }
    }

    private boolean isPaused()
    {
        return this.paused;
    }

    private boolean hasPages(List<PageDto> pages)
    {
        // The list must be non-null. The check counts pages, not usable tasks.
        return pages.size() > 0;
    }

    private boolean hasTasks(List<PageTask<ChainMessage>> tasks)
    {
        return tasks.size() > 0;
    }

    /**
     * Re-queues a section at the new job's priority, or only updates the on-demand flag when the
     * section is already the next job to be polled. The job currently running is no longer in the
     * queue, so a request for it queues it again.
     */
    private void enqueueJob( SectionJob job)
    {
        // The head is null for an empty queue. job.equals(null) is false, so the job is then
        // added.
        SectionJob head = this.highQueue.peek();

        // Equality compares section ids ignoring case, so "S1" and "s1" count as the same section.
        if( job.equals( head) )
        {
            head.setOnDemand( job.isOnDemand() );
            AppLog.logDebug( "TAG_COR_PROCESSING", "JOB NOT ADDED TO QUEUE");
        }
        else
        {
            // Removes an earlier entry for the same section, so each section is queued at most
            // once through this path. For example, with B(3) and C(4) queued, a request for C at
            // -1 removes C(4) and adds C(-1), so C now runs before B.
            if( this.highQueue.contains( job) )
            {
                this.highQueue.remove( job );
            }

            this.highQueue.add( job );
            AppLog.logDebug( "TAG_COR_PROCESSING", "JOB ADDED TO QUEUE");

            // Runs only when the job was actually added. A request that matched the head leaves
            // processing as it is.
            this.startQueue( this.highQueue, 1 );
        }
    }

    /**
     * Setting paused makes every later processNext return at once, including calls from callbacks
     * that fire after the cancellation.
     */
    private void pauseProcessing()
    {
        this.paused = true;
        TaskExecutor.getInstance().cancelAll();
    }

    /**
     * Stops tasks but leaves paused unchanged, so queued jobs are still eligible for the next
     * startQueue.
     */
    private void cancelCor()
    {
        TaskExecutor.getInstance().cancelAll();
    }

    private boolean hasItems(Queue<SectionJob> queue)
    {
        // Null-safe, so a queue that was never created counts as empty.
        return queue != null && queue.size() > 0;
    }

    /**
     * Clears the pause before starting, otherwise processNext would return at once. Like every
     * start, it does nothing while the executor is busy.
     */
    private void resumeProcessing(Queue<SectionJob> queue, int type)
    {
        this.paused = false;
        this.startQueue( queue, type );
    }

    /**
     * Merges the paused jobs back into the live queue of the given type. The merged jobs keep
     * their priorities, so the order is rebuilt by the comparator. Returns that live queue, or
     * null for any type other than 1, 2 or 3.
     */
    private Queue<SectionJob> drainPausedQueue(int type)
    {
        // A missing queue falls through to the next case
        switch( type )
        {
            // All queues are created in onCreate, so for types 1 to 3 the null checks pass and the
            // matching case returns.
            case 1:
            {
                if( this.highQueue != null && this.pausedHighQueue != null )
                {
                    this.highQueue.addAll(this.pausedHighQueue);
                    this.pausedHighQueue.clear();

                    return this.highQueue;
                }
            }
            case 2:
            {
                if( this.updateQueue != null && this.pausedUpdateQueue != null )
                {
                    this.updateQueue.addAll(this.pausedUpdateQueue);
                    this.pausedUpdateQueue.clear();

                    return this.updateQueue;
                }
            }
            case 3:
            {
                if( this.preProcessQueue != null && this.pausedPreProcessQueue != null )
                {
                    this.preProcessQueue.addAll(this.pausedPreProcessQueue);
                    this.pausedPreProcessQueue.clear();

                    return this.preProcessQueue;
                }
            }
            // Type 0, the value before any request, ends here, so connectivity changes do nothing
            // until a job has been requested.
            default:
            {
                return null;
            }
        }
    }

    /**
     * Moves the live queue of the given type into its paused counterpart and empties the live
     * queue, so processNext finds nothing until drainPausedQueue moves the jobs back. A job whose
     * tasks are still running was already polled, so it is stashed too and runs again on resume.
     * Unknown types are ignored.
     */
    private void stashQueue(int type)
    {
        // A job whose tasks have already finished is not re-added, even though currentJob still
        // points at it.
        SectionJob cut = TaskExecutor.getInstance().isRunning() ? this.currentJob : null;

        switch( type )
        {
            case 1:
            {
                if( cut != null )
                {
                    // The unfinished job keeps its original priority, so on resume it sorts back
                    // into its earlier place.
                    this.pausedHighQueue.add( cut );
                }
                // addAll copies every job into the paused queue before clear empties the live one.
                this.pausedHighQueue.addAll( this.highQueue);
                this.highQueue.clear();
                break;
            }
            case 2:
            {
                if( cut != null )
                {
                    this.pausedUpdateQueue.add( cut );
                }
                this.pausedUpdateQueue.addAll( this.updateQueue);
                this.updateQueue.clear();
                break;
            }
            case 3:
            {
                if( cut != null )
                {
                    this.pausedPreProcessQueue.add( cut );
                }
                this.pausedPreProcessQueue.addAll( this.preProcessQueue);
                this.preProcessQueue.clear();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Entry point for new work. The isRunning check keeps at most one job's tasks in flight, and
     * an empty queue leaves nothing to poll.
     */
    private void startQueue(Queue<SectionJob> queue, int type)
    {
        if( TaskExecutor.getInstance().isRunning() || queue.size() <= 0 )
        {
            return;
        }

        this.processNext( queue,  type );
    }

    /**
     * One queued section with its sort priority. Lower numbers run first. Equality depends only on
     * the section id.
     */
    public static class SectionJob
    {
        private boolean onDemand;
        private int priority;
        private SectionDto section;

        /**
         * Set by the constructors but not read by any code here.
         */
        private boolean forceRun;

        /**
         * Used for the on-demand pipeline. forceRun defaults to true.
         */
        public SectionJob(SectionDto section, int priority, boolean onDemand)
        {
            this( section, priority, onDemand, true );
        }

        public SectionJob(SectionDto section, int priority, boolean onDemand, boolean forceRun)
        {
            this.section = section;
            this.priority = priority;
            this.onDemand = onDemand;

            this.forceRun = forceRun;
        }

        public SectionDto getSection()
        {
            return this.section;
        }

        public int getPriority()
        {
            return this.priority;
        }

        public boolean isOnDemand()
        {
            return this.onDemand;
        }

        public void setOnDemand(boolean onDemand)
        {
            this.onDemand = onDemand;
        }

        /**
         * Compares section ids ignoring case, and any object that is not a SectionJob is unequal.
         * queue.contains and queue.remove rely on this. A null section or section id on either job
         * makes this throw.
         */
        public boolean equals (Object object)
        {
            boolean equality = false;

            if( object instanceof SectionJob )
            {
                equality = this.getSection().getSectionId().equalsIgnoreCase( ((SectionJob)object).getSection().getSectionId() );
            }

            return equality;
        }
    }

    /**
     * Raw Comparator that casts both arguments to SectionJob, so any other element type throws
     * ClassCastException.
     */
    public static class PriorityComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            SectionJob j1 = (SectionJob) o1;
            SectionJob j2 = (SectionJob) o2;

            return comparePriority(j1, j2);
        }

        /**
         * Orders by ascending priority and returns 0 for equal values. For example, -1 against 4
         * gives -1, so the high job is polled first. Ties are polled in no set order.
         */
        public int comparePriority(SectionJob j1, SectionJob j2)
        {
            int retVal = 0;

            if( j1.getPriority() < j2.getPriority() )
            {
                retVal = -1;
            }
            else if( j1.getPriority() > j2.getPriority() )
            {
                retVal = 1;
            }

            return retVal;
        }

    }
}
