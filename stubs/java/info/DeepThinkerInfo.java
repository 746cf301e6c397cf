// Stand-in for the DeepThinker SDK's service information (info.DeepThinkerInfo in the tree): the
// device's DeepThinker service is not on the host, and nothing reads its fields.
package info;

public class DeepThinkerInfo {
}
