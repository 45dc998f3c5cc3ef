// Stand-in for ExoPlayer's HttpDataSource and its BaseFactory, the type an application's HTTP factory extends.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    abstract class BaseFactory {
    }
}
