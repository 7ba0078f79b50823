package app.content;

import app.snackbar.SnackbarDismisser;

/**
 * Runnable that launches ContentDownloadCancel for viewModel through g_2.i0 on the owner's scope.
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
        f.a.i0 scope = owner.scope;

        d.d.d.q.a.g_2.i0(scope, f.a.q2.n.b, null,
            new ContentDownloadCancel(viewModel, null), 2, null);
    }
}
