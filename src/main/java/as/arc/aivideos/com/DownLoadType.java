/*
 * Kinds of download that OnDownLoadComplete callbacks report back.
 */
package as.arc.aivideos.com;

public enum DownLoadType {
    forImage,
    forHttpImage,
    forsubtitle,
    forSamba
}
