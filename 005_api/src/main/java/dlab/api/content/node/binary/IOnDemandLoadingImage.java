/*
 * Marker type that joins on-demand binary loading with the image contract.
 */
package dlab.api.content.node.binary;

import dlab.api.util.binary.IImage;

public interface IOnDemandLoadingImage extends IOnDemandLoadingBinary, IImage
{

}
