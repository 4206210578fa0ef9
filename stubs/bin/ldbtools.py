"""Stand-in helpers shared by the stand-ins of the chemistry command-line tools in this folder.

An .ldb database is a directory NAME.ldb that keeps its molecules in one SD file, molecules.sdf.
Molecules are handled as SD records (the text of a record without its closing "$$$$" line); the
first line of a record is the molecule's title.
"""
import os
import sys

LDB_FILE = "molecules.sdf"


def split_sd(text):
    records, current = [], []
    for line in text.splitlines():
        if line.strip() == "$$$$":
            records.append("\n".join(current) + "\n")
            current = []
        else:
            current.append(line)
    if any(line.strip() for line in current):
        records.append("\n".join(current) + "\n")
    return records


def record_from_name(title, properties):
    """An SD record without coordinates, for molecules read from SMILES or MOL2 files."""
    lines = [title, "  stand-in", "", "  0  0  0  0  0  0  0  0  0  0999 V2000", "M  END"]
    for key, value in properties:
        lines += ["> <%s>" % key, value, ""]
    return "\n".join(lines) + "\n"


def read_molecules(path):
    """The SD records of an .ldb database or of an .sdf, .smi or .mol2 file.

    Raises ValueError for anything else."""
    lower = path.lower().rstrip("/")
    if os.path.isdir(path) and lower.endswith(".ldb"):
        with open(os.path.join(path, LDB_FILE)) as sd:
            return split_sd(sd.read())
    if not os.path.isfile(path):
        raise ValueError("cannot read " + path)
    with open(path) as source:
        text = source.read()
    if lower.endswith(".sdf"):
        return split_sd(text)
    if lower.endswith(".smi"):
        records = []
        for line in text.splitlines():
            words = line.split()
            if words:
                title = words[1] if len(words) > 1 else words[0]
                records.append(record_from_name(title, [("SMILES", words[0])]))
        return records
    if lower.endswith(".mol2"):
        blocks = text.split("@<TRIPOS>MOLECULE")[1:]
        return [record_from_name(block.strip().splitlines()[0] if block.strip() else "", []) for block in blocks]
    raise ValueError("unknown molecule format of " + path)


def title(record):
    return record.split("\n", 1)[0].strip()


def write_sd(path, records):
    with open(path, "w") as sd:
        for record in records:
            sd.write(record + "$$$$\n")


def write_ldb(path, records):
    os.makedirs(path, exist_ok=True)
    write_sd(os.path.join(path, LDB_FILE), records)


def parse_arguments(argv, value_options):
    """Options of value_options take the next word; every other word is a flag set to True.
    Joined short forms like -M512 are single words."""
    options, index = {}, 0
    while index < len(argv):
        word = argv[index]
        if word in value_options and index + 1 < len(argv):
            options[word] = argv[index + 1]
            index += 2
        else:
            options[word] = True
            index += 1
    return options


def index_range(options):
    """The 1-based, inclusive --first-index and --last-index as a slice; all when absent."""
    first = int(options.get("--first-index", 1))
    last = options.get("--last-index")
    return slice(max(first, 1) - 1, int(last) if last is not None else None)


def fail(message):
    print("ERROR: " + message, file=sys.stderr)
    sys.exit(1)
