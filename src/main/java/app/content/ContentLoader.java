/*
 * Captures a host and a dismisser when constructed, and starts a new coroutine on each run.
 * Nothing is awaited, so run returns at once.
 */
package app.content;

import app.snackbar.SnackbarDismisser;

/**
 * Runnable that launches ContentDownloadCancel for viewModel on the owner's scope, on the main thread.
 */
public final class ContentLoader implements Runnable {
    public final PipelineHost owner;
    public final SnackbarDismisser viewModel;

    public ContentLoader(PipelineHost owner, SnackbarDismisser viewModel) {
        this.owner = owner;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        PipelineHost owner = this.owner;
        SnackbarDismisser viewModel = this.viewModel;
        // The scope is read from the owner on every run, so cancelling that scope also cancels the
        // coroutine launched here.
        kotlinx.coroutines.CoroutineScope scope = owner.getScope();

        // The launch is scheduled at once on the main dispatcher. The lambda ignores its scope
        // argument, builds a fresh ContentDownloadCancel each time and passes the continuation so
        // that suspension resumes this coroutine.
        kotlinx.coroutines.BuildersKt.launch(scope, kotlinx.coroutines.Dispatchers.getMain(),
            kotlinx.coroutines.CoroutineStart.DEFAULT,
            (launched, continuation) -> new ContentDownloadCancel(viewModel).invoke(continuation));
    }
}
