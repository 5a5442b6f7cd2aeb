/*
 * Worker thread that sends queued partial search results one batch at a time. queue appends to
 * mResultBuffer and wakes the thread. run waits on the same buffer, takes the oldest batch and
 * hands it to the callback handler outside the lock. shouldWait lets producers hold back while
 * mMaxNumberOfPackets or more batches are pending. kill drains the buffer before stopping, and
 * shutdown discards pending batches.
 */
package com.sap.idm.vds;

import java.util.Arrays;
import java.util.Vector;

public class PartialResultSender extends Thread{
    
    /**
     * Shared across instances and used only to name threads "PRC_0", "PRC_1" and so on.
     */
    private static int sMaxthread=0;
    
    private Vector mResultBuffer = new Vector();

    private PartialResultCallbackHandler mSender;
    
    /**
     * True while a batch taken from the buffer is being sent, so hasMoreResults still reports work
     * after the buffer is empty.
     */
    private boolean mSenderBusy=false;
    
    private String mRealSp;
    
    private String mVirtSp;
    
    private int mScope;
    
    private Vector mReqAttrs;
    
    private boolean mAlive=true;
    
    /**
     * With the default of 2, shouldWait returns true once two batches are buffered.
     */
    private int mMaxNumberOfPackets = 2;


    public PartialResultSender(PartialResultCallbackHandler aSender, String aRealSp, String aVirtSp, int aScope, String[] aReqAttrs){
        super("PRC_"+sMaxthread++);
        mSender=aSender;
        mRealSp=aRealSp;
        mVirtSp=aVirtSp;
        mScope=aScope;
        // aReqAttrs must not be null, because Arrays.asList throws NullPointerException on a null
        // array.
        mReqAttrs=new Vector(Arrays.asList(aReqAttrs));
    }
    
    
    public void queue(MVDSearchResults aRes){
        MVDLogger.Log("Queuing partial result", 0);
        synchronized(mResultBuffer){
            mResultBuffer.add(aRes);
            mResultBuffer.notify();
        }
    }
    
    public void run(){
        int i=0;
        MVDSearchResults tmp;
        while(mAlive){
            tmp=null;
            synchronized(mResultBuffer){
                mSenderBusy=false;
                // A wake-up from kill or shutdown can leave the buffer empty, so the size is
                // checked again below and the loop re-reads mAlive.
                if(mResultBuffer.size()<=0)
                {
                    try
                    {
                        mResultBuffer.wait();
                    }
                    catch(Exception e)
                    {
                    	MVDLogger.Log("Exception waiting for resource", 7);
                    }
                }
                
                if(mResultBuffer.size()>0)
                {
                    // Batches are removed from index 0, so they are sent in the order they were
                    // queued.
                    tmp = (MVDSearchResults)mResultBuffer.remove(0);
                    mSenderBusy=true;
                }else{
                    mSenderBusy=false;
                }
                
            }
            if(tmp!=null)
            {
                // Sending outside the lock lets queue keep adding batches while a slow send is in
                // progress.
                sendResults(tmp);
            }
        }
    }
    
    
    public boolean shouldWait(){
        int x=0;
        synchronized(mResultBuffer){
            x =  mResultBuffer.size();
        }
        if(x>=mMaxNumberOfPackets)
        {
            return true;
        }else
        {
            return false;
        }
            
    }
    
    
    private void sendResults(MVDSearchResults aRes)
    {
        MVDLogger.Log("Sending partial result", 0);
        mSender.sendResults(aRes, mRealSp, mVirtSp, mScope, mReqAttrs);
        // The batch is emptied after sending, so callers must not reuse a queued results object
        // expecting its entries.
        aRes.clear();
    }

    
    private boolean hasMoreResults(){
        synchronized(mResultBuffer){
            if((mSenderBusy==true)||(mResultBuffer.size()>0))
            {
                return true;
            }else
            {
                return false;
            }
            
        }
    }

    
    public void kill(){
        // Polls every 100 ms until nothing is buffered and no send is in progress, so every queued
        // batch goes out before the thread stops.
        while(hasMoreResults()){
            try{
                Thread.sleep(100);
            } catch (Exception e) {}
        }
        mAlive=false;
        synchronized(mResultBuffer){
            // Wakes the thread if it is blocked in wait, so it sees mAlive false and leaves run.
            mResultBuffer.notify();
        }
    }
    
    public void shutdown(){
        mAlive=false;
        synchronized(mResultBuffer){
            // Pending batches are dropped; a batch already being sent still finishes.
            mResultBuffer.clear();
            mResultBuffer.notify();
        }
    }
    
    public void setPackets(int aPackets){
        mMaxNumberOfPackets =aPackets;
    }

    
    
    
}
