/* Stand-in for Folia's region server: only its presence matters, as the mark of a Folia server. */
package io.papermc.paper.threadedregions;

public final class RegionizedServer {

    private RegionizedServer() {}
}
