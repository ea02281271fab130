/*
 * Background thread that takes requests off its HttpCommunicator's queue one at a time and runs
 * them through HttpCommunicator.performRequest. It waits on the communicator's lock while the
 * queue is empty and stops once the communicator is no longer running.
 */
package com.tencent.mbox;

final class QueueWorker extends Thread {

    private HttpCommunicator owner;
    volatile boolean cancelled;

    QueueWorker(HttpCommunicator comm) {
        owner = comm;
        cancelled = false;
    }

    @Override
    public void run() {
        while (HttpCommunicator.isRunning(owner)) {
            HttpRequest nextRequest;
            // take the next request from the queue
            synchronized (HttpCommunicator.getLock(owner)) {
                while (HttpCommunicator.getQueue(owner).size() == 0) {
                    try {
                        HttpCommunicator.getLock(owner).wait();
                    } catch (InterruptedException ignored) {
                    }
                    // The running flag is rechecked after every wake-up, so a notify after
                    // stopping ends the thread even with an empty queue.
                    if (!HttpCommunicator.isRunning(owner)) {
                        return;
                    }
                }

                nextRequest = (HttpRequest) HttpCommunicator.getQueue(owner).firstElement();
                // At normal priority, a head request with retry count 1 stays queued: the thread
                // sleeps 400ms while still holding the lock, then looks again.
                if ((getPriority() == Thread.NORM_PRIORITY) && (nextRequest.getRetryCount() == 1)) {
                    try {
                        Thread.sleep(400L); // :400ms
                    } catch (InterruptedException ignored) {}
                    continue;
                }
                HttpCommunicator.getQueue(owner).removeElement(nextRequest);
            }
            try {
                Thread.sleep(100L); // :100ms
            } catch (InterruptedException ignored) {
            }
            // Reset before each request; it is volatile, so writes from other threads are seen
            // here.
            cancelled = false;
            HttpCommunicator.performRequest(owner, nextRequest, this);
        }

    }
}
