// Stand-in for the SDK's ping result (obfuscated name kept): wF() the time in ms, wG() a message.
package g.main;

public record api(int wF, String wG) {
}
