# Stand-in for the host's Python profiler agent: runs a script under cProfile and writes, to the file OUT, one
# line per function (F, file, line, name, calls, total time, own time) followed by its callers (C, file, line,
# name, calls from that caller), tab-separated.
import cProfile, os, pstats, sys

out, script = sys.argv[1], os.path.abspath(sys.argv[2])
sys.argv = sys.argv[2:]
sys.path.insert(0, os.path.dirname(script))
with open(script, "rb") as f:
    code = compile(f.read(), script, "exec")
profile = cProfile.Profile()
try:
    profile.runctx(code, {"__name__": "__main__", "__file__": script}, None)
finally:
    with open(out, "w") as f:
        for (file, line, name), (cc, nc, tt, ct, callers) in pstats.Stats(profile).stats.items():
            print("F", file, line, name, nc, ct, tt, sep="\t", file=f)
            for (c_file, c_line, c_name), figures in callers.items():
                print("C", c_file, c_line, c_name, figures[0], sep="\t", file=f)
